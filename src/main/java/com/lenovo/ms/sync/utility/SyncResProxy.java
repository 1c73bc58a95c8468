/*
 * Maps four fixed R-style names to resource ids that are resolved by name at runtime in the
 * context's package. The package name is captured once, in the constructor.
 */
package com.lenovo.ms.sync.utility;

import android.content.Context;

public class SyncResProxy {
	private static final String STRING_SYNC_UNKNOWN = "R.string.sync_unknown";
	private static final String STRING_SYNC_UNKNOWN_V = "sync_unknown";
	private static final String STRING_SYNC_UMOUNTED = "R.string.sync_ExternalStorageUnmounted";
	private static final String STRING_SYNC_UMOUNTED_V = "sync_ExternalStorageUnmounted";
	private static final String STRING_SYNC_INCERT_SDCARD = "R.string.sync_insert_sd";
	private static final String STRING_SYNC_INCERT_SDCARD_V = "sync_insert_sd";
	private static final String DRAWABLE_SYNC_ICON = "R.drawable.sync_icon";
	private static final String DRAWABLE_SYNC_ICON_V = "sync_icon";
	private Context context = null;
	private String packgeName = null;
	
	public SyncResProxy(Context context) {
		this.context = context;
		packgeName = context.getPackageName();
	}
	
	/**
	 * For example, R.string.sync_insert_sd becomes getIdentifier("sync_insert_sd", "string",
	 * package). Unknown names return 0, including an unqualified sync_icon. getIdentifier also
	 * returns 0 when the resource is absent from the package.
	 */
	public int getResId(String resName) {
		if (STRING_SYNC_UNKNOWN.equals(resName)) {
		    return context.getResources().getIdentifier(STRING_SYNC_UNKNOWN_V, "string", packgeName);
		}
		else if (STRING_SYNC_UMOUNTED.equals(resName)) {
			return context.getResources().getIdentifier(STRING_SYNC_UMOUNTED_V, "string", packgeName);
		}
		else if (STRING_SYNC_INCERT_SDCARD.equals(resName)) {
			return context.getResources().getIdentifier(STRING_SYNC_INCERT_SDCARD_V, "string", packgeName);
		}
		else if (DRAWABLE_SYNC_ICON.equals(resName)) {
			return context.getResources().getIdentifier(DRAWABLE_SYNC_ICON_V, "drawable", packgeName);
		}
		return 0;
	}
}
