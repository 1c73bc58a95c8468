/*
 * Static configuration: a server host, two service-code strings, and two directory paths under the
 * external storage root.
 */
package com.lenovo.ms.sync.utility;

import android.os.Environment;

public class SyncConstants {

	public static String serverHost = "files.sync.example";
	//fileServiceCode用来标识DCFiles Service
	public static String fileServiceCode = "FILE_SERVICE_CODE";
	//recordServiceCode用来标识DCRecords Service
	public static String recordServiceCode = "RECORD_SERVICE_CODE";

	/**
	 * Both paths are built once, when the class is first loaded, so a later change of storage root
	 * is not picked up.
	 */
	public static final String shareDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/dcshare";
	public static final String runtimeDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.magicruntime";
	
}
