/*
 * Reports backup-module events to UMeng's MobclickAgent through one lazily created instance that
 * also inherits BaseReaper's login, logout and lifecycle calls. Short methods such as cancelBackup
 * or startBackup forward to a report method with byCloud false, and byCloud true selects the event
 * id ending in ByCloud. Parameters travel as a string map whose keys and event ids match those
 * LpsReaper uses. A null context skips the event and its log line, and any Throwable is logged
 * rather than thrown.
 */
package com.lenovo.ms.reaper;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UMengBackupReaper extends BaseReaper {

	private static final String TAG = "UMengReaper";
	/**
	 * Set by the first getInstance call and returned unchanged afterward; the private constructor
	 * does no setup of its own.
	 */
	private static UMengBackupReaper instance = null;

	private UMengBackupReaper() {
	}

	public static UMengBackupReaper getInstance() {
		if (instance == null) {
			instance = new UMengBackupReaper();
		}
		return instance;
	}

	/**
	 * Delegates with byCloud false, so it sends MBackupAuto; MBackupAutoByCloud is reachable only
	 * through reportAutoBackup.
	 */
	public void autoBackup(Context context) {
		reportAutoBackup(context, false);
	}

	/**
	 * 通知上传取消
	 * 
	 * @param context
	 *            可以是Activity，Application等Context上下文
	 * @param fileCount
	 *            反馈文件数量
	 * @param backupDuration
	 *            反馈所用时长
	 */
	public void cancelBackup(Context context, int fileCount, long backupDuration) {
		reportCancelBackup(context, fileCount, backupDuration, false);
	}

	/**
	 * The map is sized for its two entries; e.g. (ctx, 5, 1200, true) sends MBackupCancelByCloud
	 * with fileCount "5" and backupDuration "1200".
	 */
	public void reportCancelBackup(Context context, int fileCount,
			long backupDuration, boolean byCloud) {
		try {
			if (context != null) {
				Log.i(TAG, "cancelBackup");

				Map<String, String> map = new HashMap<String, String>(2);
				map.put("fileCount", String.valueOf(fileCount));
				map.put("backupDuration", String.valueOf(backupDuration));

				MobclickAgent.onEvent(context, byCloud ? "MBackupCancelByCloud"
				: "MBackupCancel", map);
			}
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Delegates with byCloud false, so the event id is MBackupFail with the same three map
	 * entries.
	 */
	public void failBackup(Context context, int fileCount, String failCause,
			long backupDuration) {
		reportFailBackup(context, fileCount, failCause, backupDuration, false);
	}

	/**
	 * 通知上传失败
	 * 
	 * @param context
	 *            可以是Activity，Application等Context上下文
	 * @param fileCount
	 *            反馈文件数量
	 * @param failCause
	 *            反馈失败原因
	 * @param backupDuration
	 *            反馈所用时长
	 * @param byCloud
	 *            是否通知由云服务器发起
	 */
	public void reportFailBackup(Context context, int fileCount,
			String failCause, long backupDuration, boolean byCloud) {
		try {
			if (context != null) {
				Log.i(TAG, "failBackup");

				Map<String, String> map = new HashMap<String, String>(3);
				map.put("fileCount", String.valueOf(fileCount));
				// HashMap accepts a null failCause as a value, so the map is still built and
				// passed to onEvent in that case.
				map.put("failCause", failCause);
				map.put("backupDuration", String.valueOf(backupDuration));

				MobclickAgent.onEvent(context, byCloud ? "MBackupFailByCloud"
				: "MBackupFail", map);
			}
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 通知自动上传启动
	 * 
	 * @param context
	 *            可以是Activity，Application等Context上下文
	 * @param byCloud
	 *            是否通知由云服务器发起
	 */
	public void reportAutoBackup(Context context, boolean byCloud) {
		// No map here: this uses the onEvent overload that takes only the id, MBackupAutoByCloud
		// or MBackupAuto depending on byCloud.
		try {
			if (context != null) {
				Log.i(TAG, "autoBackup");

				MobclickAgent.onEvent(context, byCloud ? "MBackupAutoByCloud"
						: "MBackupAuto");
			}
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 通知当前设置
	 * 
	 * @param context
	 *            可以是Activity，Application等Context上下文
	 */
	public void reportSettings(Context context, boolean autoBackupOn,
			boolean photoBackupOn, boolean videoBackupOn,
			boolean recorderBackupOn) {
		try {
			if (context != null) {
				Log.i(TAG, "showSettings");

				// Each flag becomes "true" or "false"; the map is sized for its four entries and
				// sent as MBackupSetting, while the log line says showSettings.
				Map<String, String> map = new HashMap<String, String>(4);
				map.put("autoBackupOn", String.valueOf(autoBackupOn));
				map.put("photoBackupOn", String.valueOf(photoBackupOn));
				map.put("videoBackupOn", String.valueOf(videoBackupOn));
				map.put("recorderBackupOn", String.valueOf(recorderBackupOn));

				MobclickAgent.onEvent(context, "MBackupSetting", map);
			}
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 通知加载上传模块
	 * 
	 * @param context
	 *            可以是Activity，Application等Context上下文
	 */
	public void loginBackupModule(Context context) {
		// Unlike the LPS version there is no initialize step; only the MBackupLogin id is sent.
		try {
			if (context != null) {
				Log.i(TAG, "loginMagicBackupModule");

				MobclickAgent.onEvent(context, "MBackupLogin");
			}
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 通知上传成功
	 * 
	 * @param context
	 *            可以是Activity，Application等Context上下文
	 * @param fileCount
	 *            反馈上传文件数量
	 * @param backupDuration
	 *            反馈上传所用时长
	 */
	public void succeedBackup(Context context, int fileCount,
			long backupDuration) {
		// Delegates with byCloud false, so the event id is MBackupSucceed.
		reportSucceedBackup(context, fileCount, backupDuration, false);
	}

	/**
	 * 通知上传成功
	 * 
	 * @param context
	 *            可以是Activity，Application等Context上下文
	 * @param fileCount
	 *            反馈上传文件数量
	 * @param backupDuration
	 *            反馈上传所用时长
	 * @param byCloud
	 *            是否通知由云服务器发起
	 */
	public void reportSucceedBackup(Context context, int fileCount,
			long backupDuration, boolean byCloud) {
		try {
			if (context != null) {
				Log.i(TAG, "succeedBackup");

				Map<String, String> map = new HashMap<String, String>(2);
				map.put("fileCount", String.valueOf(fileCount));
				map.put("backupDuration", String.valueOf(backupDuration));

				// byCloud true sends MBackupSucceedByCloud, false sends MBackupSucceed; the two
				// map entries are the same either way.
				MobclickAgent.onEvent(context, byCloud ? "MBackupSucceedByCloud"
				: "MBackupSucceed", map);
			}
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Delegates with byCloud false, so it sends MBackupStart.
	 */
	public void startBackup(Context context) {
		reportStartBackup(context, false);
	}

	/**
	 * 通知开始上传
	 * 
	 * @param context
	 *            可以是Activity，Application等Context上下文
	 * @param byCloud
	 *            是否通知由云服务器发起
	 */
	public void reportStartBackup(Context context, boolean byCloud) {
		try {
			if (context != null) {
				Log.i(TAG, "startBackup");

				// Id-only event like reportAutoBackup: MBackupStartByCloud when byCloud is true,
				// otherwise MBackupStart.
				MobclickAgent.onEvent(context, byCloud ? "MBackupStartByCloud"
						: "MBackupStart");
			}
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 通知弹出上传模块
	 * 
	 * @param context
	 *            可以是Activity，Application等Context上下文
	 */
	public void logoutBackupModule(Context context) {
		try {
			if (context != null) {
				Log.i(TAG, "logoutMagicBackupModule");

				// Sends the MBackupLogout id with no map; it is the counterpart of
				// loginBackupModule.
				MobclickAgent.onEvent(context, "MBackupLogout");
			}
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

}
