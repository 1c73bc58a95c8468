/*
 * Stores each non-null Context given to a constructor in one static field shared by every
 * instance.
 */
package com.android.gallery3d.service;

import android.content.Context;

public class ContextHolder {
	private static Context appContext;

	public ContextHolder(Context context) {
		if (context != null) {
			appContext = context;
		}
	}
}
