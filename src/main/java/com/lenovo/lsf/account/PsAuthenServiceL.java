/*
 * Routes each account and authentication call to one of two backends: UserAuthen when
 * PsCheckEnvUtil.isICSApkInstalled accepts the external com.lenovo.lsf package, otherwise
 * OldPsAuthenServiceL. The check runs again on every call, and its result is cached in
 * PsCheckEnvUtil.bInstallICS, which this class also resets after a failed launch. The callback
 * variants wrap the caller's listener in the chosen backend's listener type.
 */
package com.lenovo.lsf.account;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lenovo.lsf.util.PsDeviceInfo;

public class PsAuthenServiceL {
	
	public static final int LENOVOUSER_OFFLINE = 1;
	public static final int LENOVOUSER_ONLINE = 2;
	
	public static interface OnAuthenListener {
		public void onFinished(boolean success, String userid);
	}
	
	public static int getStatus(Context context) { //| 1:离线登录 | 2:在线登录
		// Each getter re-runs the environment check, so two calls in a row can reach different
		// backends if the cached result in PsCheckEnvUtil is reset between them.
		return PsCheckEnvUtil.isICSApkInstalled(context)?UserAuthen.getStatus(context): OldPsAuthenServiceL.getStatus(context);
	}
	
	public static String getUserName(Context context) {
		return PsCheckEnvUtil.isICSApkInstalled(context)?UserAuthen.getUserName(context): OldPsAuthenServiceL.getUserName(context);
	}

	public static String getStData(Context context, String rid) {
		return PsCheckEnvUtil.isICSApkInstalled(context)?UserAuthen.getStData(context, rid): OldPsAuthenServiceL.getStData(context, rid);
	}

	public static String getStData(Context context, String rid, boolean withpid) {
        return PsCheckEnvUtil.isICSApkInstalled(context) ? UserAuthen.getStData(context, rid, withpid) : OldPsAuthenServiceL
                .getStData(context, rid, withpid);
    }

	/**
	 * The two backends declare separate listener interfaces, so the caller's listener is wrapped
	 * in an adapter that passes success and userid through unchanged.
	 */
	public static void getStData(Context context, String rid, final OnAuthenListener listener) {
		if (PsCheckEnvUtil.isICSApkInstalled(context))
			UserAuthen.getStData(context, rid, new UserAuthen.OnAuthenListener() {
				public void onFinished(boolean success, String userid) {
					listener.onFinished(success, userid);
				}
			});
		else
			OldPsAuthenServiceL.getStData(context, rid, new OldPsAuthenServiceL.OnAuthenListener() {
				public void onFinished(boolean success, String userid) {
					listener.onFinished(success, userid);
				}
			});
	}

	public static void getStData(Context context, String rid, final OnAuthenListener listener, boolean withpid) {
		if (PsCheckEnvUtil.isICSApkInstalled(context))
			UserAuthen.getStData(context, rid, new UserAuthen.OnAuthenListener() {
				public void onFinished(boolean success, String userid) {
					listener.onFinished(success, userid);
				}
			}, withpid);
		else
			OldPsAuthenServiceL.getStData(context, rid, new OldPsAuthenServiceL.OnAuthenListener() {
				public void onFinished(boolean success, String userid) {
					listener.onFinished(success, userid);
				}
			}, withpid);
	}
	
	public static String getMD5AuthToken(Context context, String rid) {
		return PsCheckEnvUtil.isICSApkInstalled(context)?UserAuthen.getMD5AuthToken(context, rid): OldPsAuthenServiceL.getMD5AuthToken(context, rid);
	}

	/**
	 * The error is read from whichever backend the check picks now, so it belongs to the earlier
	 * failing call only if the check gives the same answer both times.
	 */
	public static String getLastError(Context context)
	{
	    return PsCheckEnvUtil.isICSApkInstalled(context)?UserAuthen.getLastError(): OldPsAuthenServiceL.getLastError();
	}
	
	public static String getLastErrorString(Context context)
	{
	    return PsCheckEnvUtil.isICSApkInstalled(context)?UserAuthen.getLastErrorString(): OldPsAuthenServiceL.getLastErrorString();
	}

	/**
	 * Called after a login. The session's ticket is renewed when a caller next asks for an ST
	 * (PsUserServerToolkitL.getStData), so no separate expiry check is started here.
	 */
	static void startDueCheck() {
	}

	public static void showAccountPage(Context context, String requestID) {
		if (context == null) {
			Log.e("lsf", "showAccountPage : context is null");
			return;
		}

		try {
			Intent intent;
			// The external package's activity is reached by its explicit component name; otherwise
			// this app's own PsUserSettingActivity class is started.
			if (PsCheckEnvUtil.isICSApkInstalled(context)) {
				intent = new Intent();
				intent.setClassName("com.lenovo.lsf", "com.lenovo.lsf.account.PsUserSettingActivity");
			} else
				intent = new Intent(context, PsUserSettingActivity.class);

			intent.putExtra("rid", requestID);
			intent.putExtra("source", PsDeviceInfo.getSource(context));

			context.startActivity(intent);
		} catch (Exception e) {
			// Resetting the flag to 0 (not yet judged) makes the next isICSApkInstalled call probe
			// the package again instead of reusing its cached answer.
			PsCheckEnvUtil.bInstallICS = 0;
			e.printStackTrace();
		}
	}
}
