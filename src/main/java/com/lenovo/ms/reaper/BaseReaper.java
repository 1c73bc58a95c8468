/*
 * Forwards app login, logout, error and pause/resume notices to UMeng's MobclickAgent, so the
 * backup and show reapers that extend it share one lifecycle reporting path. Each method skips the
 * SDK call when the context is null and catches any Throwable, logging it, so reporting never
 * throws into the caller.
 */
package com.lenovo.ms.reaper;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

public abstract class BaseReaper {

	private static final String TAG = "UMengReaper";

	public void loginApplication(Context context) {
		try {
			if (context != null) {
				Log.i(TAG, "loginApplication");
				MobclickAgent.onEvent(context, "MSLogin");
			}
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	public void logoutApplication(Context context) {
		try {
			if (context != null) {
				Log.i(TAG, "logoutApplication");
				MobclickAgent.onEvent(context, "MSLogout");
			}
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	public void onError(Context context) {
		// Logged before the null check, so a null context still leaves an onError log line, while
		// the login and logout methods log nothing in that case.
		Log.i(TAG, "onError");
		try {
			if (context != null) {
				MobclickAgent.onError(context);
			}
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	public void onPause(Context context) {
		Log.i(TAG, "onPause");
		try {
			if (context != null) {
				MobclickAgent.onPause(context);
			}
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	public void onResume(Context context) {
		Log.i(TAG, "onResume");
		try {
			if (context != null) {
				MobclickAgent.onResume(context);
			}
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

}
