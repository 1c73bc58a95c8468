/*
 * Process-wide static state: two running flags, a general status number, a plain Context and an
 * application Context, plus an external-storage check. MagicShareServerManager reads getContext,
 * and its startServer waits until that is non-null. SyncRequests reads getApplicationContext to
 * query MediaStore. So both setters must run before those classes do their work.
 */
package com.lenovo.ms.backup.core;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class AppConstant {
	private static boolean activityRunning = false;

	private static boolean webServiceRunning = false;

	private static Context context = null;
	
	private static Context applicationContext = null;
	
	/**
	 * Flag of general status.
	 */
	public static int status = 0;
	
	/**
	 * Keeps only the application context of whatever is passed in. A null argument throws.
	 */
	public static void setApplicationContext(Context context){
		applicationContext = context.getApplicationContext();
	}
	public static void setWebServiceRunning(boolean isRunning) {
		webServiceRunning = isRunning;
	}

	/**
	 * Only bad removal, removed, unmounted and shared count as unavailable. Any other state,
	 * read-only included, returns true.
	 */
	public static boolean isExternalStorageAvailable() {
		String sdcardState = android.os.Environment.getExternalStorageState();
		if (sdcardState.equals(android.os.Environment.MEDIA_BAD_REMOVAL)
				|| sdcardState.equals(android.os.Environment.MEDIA_REMOVED)
				|| sdcardState.equals(android.os.Environment.MEDIA_UNMOUNTED)
				|| sdcardState.equals(android.os.Environment.MEDIA_SHARED)) {
			return false;
		}

		return true;
	}

	/**
	 * Path of the folder in which downloads are saved.
	 */
	public static final String downloadPath = "MagicShare"+File.separator+"Download";
	/**
	 * Key name of the authority dialog id.
	 */
	public static String authorityDialogIdKey = "authorityDialogId";
	
	public static Context getApplicationContext(){
		return applicationContext;
	}

	public static void setContext(Context context) {
		AppConstant.context = context;
	}

	public static void setActivityRunning(boolean isRunning) {
		Log.i("Constant", "set isActivityRunning " + isRunning);
		AppConstant.activityRunning = isRunning;
	}

	public static Context getContext() {
		return context;
	}

	public static boolean isWebServiceRunning() {
		return webServiceRunning;
	}

	public static boolean isActivityRunning() {
		return activityRunning;
	}
}
