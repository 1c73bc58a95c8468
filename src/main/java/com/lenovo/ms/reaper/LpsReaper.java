/*
 * Reports backup, transfer, show and view events to the LPS AnalyticsTracker through one lazily
 * created instance. The private constructor fetches the tracker into a static field. Each
 * reporting method then fills numbered parameter slots with name/value strings and ends with
 * trackEvent(category, action, "", 1). Only loginBackupModule and loginApplication pass a context
 * to tracker.initialize, and logoutApplication is the only path to shutdown. Every method catches
 * Throwable and logs it, so a failed or missing tracker drops the event without reaching the
 * caller.
 */
package com.lenovo.ms.reaper;

import android.content.Context;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

/**
 * LPS技术服务工具类
 * 
 */
public class LpsReaper {

	private static final String TAG = "MagicLPSReaper";
	/**
	 * Set by the first getInstance call and returned unchanged on every later call.
	 */
	private static LpsReaper instance = null;
	/**
	 * Static and written only by the constructor; it stays null if AnalyticsTracker.getInstance
	 * throws, and then each method that dereferences it without a check ends in a caught
	 * NullPointerException and sends nothing.
	 */
	private static AnalyticsTracker tracker = null;

	private LpsReaper() {
		try {
			tracker = AnalyticsTracker.getInstance();
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Building the instance here is what fills tracker, so any reporting call made through this
	 * accessor has at least attempted to obtain the tracker.
	 */
	public static LpsReaper getInstance() {
		if (instance == null) {
			instance = new LpsReaper();
		}
		return instance;
	}

	/**
	 * 程序关闭前调用
	 */
	private void shutdown() {
		// Only logoutApplication calls this, and the tracker field is not cleared afterward, so
		// later calls keep using the same tracker object.
		Log.i(TAG, "shutdown");

		if (tracker != null) {
			try {
				tracker.shutdown();
			} catch (Throwable e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}

	/**
	 * 通知取消接收文件
	 * 
	 * @param fileCount
	 *            反馈文件数量
	 */
	public void cancelReceive(int fileCount) {
		// Slot 1 carries the count as text, e.g. 3 becomes "3"; as in every method here, the
		// parameters are set before trackEvent is called.
		try {
			Log.i(TAG, "cancelReceive");

			tracker.setParam(1, "fileCount", String.valueOf(fileCount));
			tracker.trackEvent("MagicSend", "MSendCancel", "", 1);
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 通知上传取消
	 * 
	 * @param fileCount
	 *            反馈文件数量
	 * @param backupDuration
	 *            反馈所用时长
	 */
	public void cancelBackup(int fileCount, long backupDuration) {
		// Sends the same event as reportCancelBackup with byCloud false; slot 2 holds the duration
		// here, whereas failBackup moves duration to slot 3 because its slot 2 is failCause.
		try {
			Log.i(TAG, "cancelBackup");

			tracker.setParam(1, "fileCount", String.valueOf(fileCount));
			tracker.setParam(2, "backupDuration", String.valueOf(backupDuration));
			tracker.trackEvent("MagicBackup", "MBackupCancel", "", 1);
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 通知上传取消
	 * 
	 * @param fileCount
	 *            反馈文件数量
	 * @param backupDuration
	 *            反馈所用时长
	 * @param byCloud
	 *            是否通知由云服务器发起
	 */
	public void reportCancelBackup(int fileCount, long backupDuration,
			boolean byCloud) {
		// byCloud picks the action: true sends MBackupCancelByCloud, false sends MBackupCancel.
		// The log line reads cancelBackup in both cases, so the log alone does not tell this
		// method from cancelBackup.
		try {
			Log.i(TAG, "cancelBackup");

			tracker.setParam(1, "fileCount", String.valueOf(fileCount));
			tracker.setParam(2, "backupDuration", String.valueOf(backupDuration));
			tracker.trackEvent("MagicBackup", byCloud ? "MBackupCancelByCloud"
					: "MBackupCancel", "", 1);
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 通知接收文件失败
	 * 
	 * @param fileCount
	 *            反馈文件数量
	 * @param failCause
	 *            反馈失败原因
	 */
	public void failReceive(int fileCount, String failCause) {
		// failCause is passed to slot 2 as given, with no conversion or null check in this method.
		try {
			Log.i(TAG, "failReceive");

			tracker.setParam(1, "fileCount", String.valueOf(fileCount));
			tracker.setParam(2, "failCause", failCause);
			tracker.trackEvent("MagicSend", "MSendFail", "", 1);
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 通知上传失败
	 * 
	 * @param fileCount
	 *            反馈文件数量
	 * @param failCause
	 *            反馈失败原因
	 * @param backupDuration
	 *            反馈所用时长
	 */
	public void failBackup(int fileCount, String failCause, long backupDuration) {
		// Three slots in order count, cause, duration; e.g. (2, "timeout", 4000) sets "2",
		// "timeout" and "4000" and then sends MBackupFail under MagicBackup.
		try {
			Log.i(TAG, "failBackup");

			tracker.setParam(1, "fileCount", String.valueOf(fileCount));
			tracker.setParam(2, "failCause", failCause);
			tracker.setParam(3, "backupDuration", String.valueOf(backupDuration));
			tracker.trackEvent("MagicBackup", "MBackupFail", "", 1);
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 通知上传失败
	 * 
	 * @param fileCount
	 *            反馈文件数量
	 * @param failCause
	 *            反馈失败原因
	 * @param backupDuration
	 *            反馈所用时长
	 * @param byCloud
	 *            是否通知由云服务器发起
	 */
	public void reportFailBackup(int fileCount, String failCause,
			long backupDuration, boolean byCloud) {
		// Same slot layout as failBackup; byCloud true switches the action to MBackupFailByCloud,
		// false keeps MBackupFail, and the log line says failBackup either way.
		try {
			Log.i(TAG, "failBackup");

			tracker.setParam(1, "fileCount", String.valueOf(fileCount));
			tracker.setParam(2, "failCause", failCause);
			tracker.setParam(3, "backupDuration", String.valueOf(backupDuration));
			tracker.trackEvent("MagicBackup", byCloud ? "MBackupFailByCloud"
					: "MBackupFail", "", 1);
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 通知图片浏览
	 * 
	 * @param browseDuration
	 *            反馈所用时间
	 */
	public void browsePhoto(long browseDuration) {
		// The duration goes out under the name time in slot 1, the same name and slot that
		// loginApplication, browseVideo and logoutApplication use for their durations.
		try {
			Log.i(TAG, "browsePhoto");

			tracker.setParam(1, "time", String.valueOf(browseDuration));
			tracker.trackEvent("MagicShow", "MShowPhotoBrowse", "", 1);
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
		// The null check guards only context; if tracker is null, initialize throws, the catch
		// logs it, and no MBackupLogin event is sent. initialize runs before trackEvent here and
		// in loginApplication only.
		try {
			if (context != null) {
				Log.i(TAG, "loginMagicBackupModule");

				tracker.initialize(context);
				tracker.trackEvent("MagicBackup", "MBackupLogin", "", 1);
			}
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 通知登陆活动事件
	 * 
	 * @param context
	 *            可以是Activity，Application等Context上下文
	 * @param showDuration
	 *            反馈所用时间
	 */
	public void loginApplication(Context context, long showDuration) {
		// A null context skips initialize, the time slot and the event, with no log line;
		// otherwise the tracker is initialized with this context before MSLogin is sent under
		// MagicShow.
		try {
			if (context != null) {
				Log.i(TAG, "loginApplication");

				tracker.initialize(context);
				tracker.setParam(1, "time", String.valueOf(showDuration));
				tracker.trackEvent("MagicShow", "MSLogin", "", 1);
			}
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 通知浏览类型
	 * 
	 * @param type
	 *            反馈浏览类型
	 */
	public void browseType(String type) {
		// type goes into slot 1 unchanged, so whatever string the caller passes is what the
		// MViewBrowseType event carries.
		try {
			Log.i(TAG, "browseType");

			tracker.setParam(1, "type", type);
			tracker.trackEvent("MagicView", "MViewBrowseType", "", 1);
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 通知音乐播放
	 * 
	 * @param mimeType
	 *            反馈媒体文件
	 *            Mime类型
	 * @param fileSize
	 *            反馈文件大小
	 */
	public void playMusic(String mimeType, long fileSize) {
		// playMusic, playPhoto and playVideo all send MViewPlayMedia under MagicView and differ
		// only in the fixed slot 1 value: music, photo or video.
		try {
			Log.i(TAG, "playMusic");

			tracker.setParam(1, "type", "music");
			tracker.setParam(2, "mimeType", mimeType);
			tracker.setParam(3, "fileSize", String.valueOf(fileSize));
			tracker.trackEvent("MagicView", "MViewPlayMedia", "", 1);
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 通知下载资源
	 * 
	 * @param type
	 *            反馈媒体文件类型
	 * @param ext
	 *            反馈媒体文件后缀名
	 * @param fileSize
	 *            反馈资源文件大小
	 */
	public void downloadResource(String type, String ext, long fileSize) {
		// type and ext are passed as given; only fileSize is converted, e.g. 52428800 becomes
		// "52428800".
		try {
			Log.i(TAG, "downloadResource");

			tracker.setParam(1, "type", type);
			tracker.setParam(2, "ext", ext);
			tracker.setParam(3, "fileSize", String.valueOf(fileSize));
			tracker.trackEvent("MagicView", "MViewDownloadResource", "", 1);
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 通知图片到TV播放
	 * 
	 * @param deviceType
	 *            远程设备类型
	 * @param ext
	 *            图片文件后缀
	 * @param fileSize
	 *            图片文件大小
	 * @param playtoType
	 *            播放方式
	 */
	public void playPhoto2Remote(String deviceType, String ext, long fileSize,
			String playtoType) {
		// Five slots with slot 1 fixed to photo; playVideo2Remote uses the same layout except that
		// slot 4 holds duration instead of fileSize, and it sends MShowVideoPlayto instead.
		try {
			Log.i(TAG, "playPhoto2Remote");

			tracker.setParam(1, "type", "photo");
			tracker.setParam(2, "ext", ext);
			tracker.setParam(3, "deviceType", deviceType);
			tracker.setParam(4, "fileSize", String.valueOf(fileSize));
			tracker.setParam(5, "playtoType", playtoType);
			tracker.trackEvent("MagicShow", "MShowPhotoPlayto", "", 1);
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 通知当前设置
	 * 
	 */
	public void reportSettings(boolean autoBackupOn, boolean photoBackupOn,
			boolean videoBackupOn, boolean recorderBackupOn) {
		// Each flag becomes the text "true" or "false" in slots 1 to 4; the log line says
		// showSettings, which is the string to search for in logs.
		try {
			Log.i(TAG, "showSettings");

			tracker.setParam(1, "autoBackupOn", String.valueOf(autoBackupOn));
			tracker.setParam(2, "photoBackupOn", String.valueOf(photoBackupOn));
			tracker.setParam(3, "videoBackupOn", String.valueOf(videoBackupOn));
			tracker.setParam(4, "recorderBackupOn", String.valueOf(recorderBackupOn));
			tracker.trackEvent("MagicBackup", "MBackupSetting", "", 1);
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 通知自动上传启动
	 * 
	 */
	public void autoBackup() {
		// No parameter slots are set in this method, and it does not clear any set by earlier
		// calls before sending MBackupAuto.
		try {
			Log.i(TAG, "autoBackup");

			tracker.trackEvent("MagicBackup", "MBackupAuto", "", 1);
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 通知成功接收文件
	 * 
	 * @param fileCount
	 *            反馈接收文件数量
	 */
	public void succeedReceive(int fileCount) {
		// The success counterpart of cancelReceive and failReceive: same MagicSend category and
		// fileCount in slot 1, with action MSendSucceed.
		try {
			Log.i(TAG, "succeedReceive");

			tracker.setParam(1, "fileCount", String.valueOf(fileCount));
			tracker.trackEvent("MagicSend", "MSendSucceed", "", 1);
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 通知上传成功
	 * 
	 * @param fileCount
	 *            反馈上传文件数量
	 * @param backupDuration
	 *            反馈上传所用时长
	 */
	public void succeedBackup(int fileCount, long backupDuration) {
		// Sends the same event as reportSucceedBackup with byCloud false: count in slot 1,
		// duration in slot 2, action MBackupSucceed.
		try {
			Log.i(TAG, "succeedBackup");

			tracker.setParam(1, "fileCount", String.valueOf(fileCount));
			tracker.setParam(2, "backupDuration", String.valueOf(backupDuration));
			tracker.trackEvent("MagicBackup", "MBackupSucceed", "", 1);
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 通知上传成功
	 * 
	 * @param fileCount
	 *            反馈上传文件数量
	 * @param backupDuration
	 *            反馈上传所用时长
	 * @param byCloud
	 *            是否通知由云服务器发起
	 */
	public void reportSucceedBackup(int fileCount, long backupDuration,
			boolean byCloud) {
		// byCloud true sends MBackupSucceedByCloud, false sends MBackupSucceed; the two slots are
		// identical either way.
		try {
			Log.i(TAG, "succeedBackup");

			tracker.setParam(1, "fileCount", String.valueOf(fileCount));
			tracker.setParam(2, "backupDuration", String.valueOf(backupDuration));
			tracker.trackEvent("MagicBackup", byCloud ? "MBackupSucceedByCloud"
					: "MBackupSucceed", "", 1);
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 通知视频浏览
	 * 
	 * @param showDuration
	 *            反馈所用时间
	 */
	public void browseVideo(long showDuration) {
		// Duration goes under the name time, as in browsePhoto; only the action differs,
		// MShowVideoBrowse instead of MShowPhotoBrowse.
		try {
			Log.i(TAG, "browseVideo");

			tracker.setParam(1, "time", String.valueOf(showDuration));
			tracker.trackEvent("MagicShow", "MShowVideoBrowse", "", 1);
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 切换到后台运行
	 * 
	 * @param context
	 *            可以是Activity，Application等Context上下文
	 */
	public void pause(Context context) {
		// Logged as onPause outside the try, so the line appears even when context or tracker is
		// null; unlike most methods here, tracker is checked explicitly and a null one is skipped
		// without an exception.
		Log.i(TAG, "onPause");
		try {
			if (context != null && tracker != null) {
				tracker.trackPause(context);
			}
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 通知播放控制
	 * 
	 * @param playbackType
	 *            反馈播放控制类型
	 */
	public void controlPlayback(String playbackType) {
		// playbackType goes into slot 1 unchanged and is sent as MShowPlaybackControl under
		// MagicShow.
		try {
			Log.i(TAG, "controlPlayback");

			tracker.setParam(1, "playbackType", playbackType);
			tracker.trackEvent("MagicShow", "MShowPlaybackControl", "", 1);
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 通知图片播放
	 * 
	 * @param mimeType
	 *            反馈媒体文件
	 *            Mime类型
	 * @param fileSize
	 *            反馈文件大小
	 */
	public void playPhoto(String mimeType, long fileSize) {
		// Same event and slot layout as playMusic and playVideo; slot 1 is fixed to photo and the
		// caller's mimeType fills slot 2.
		try {
			Log.i(TAG, "playPhoto");

			tracker.setParam(1, "type", "photo");
			tracker.setParam(2, "mimeType", mimeType);
			tracker.setParam(3, "fileSize", String.valueOf(fileSize));
			tracker.trackEvent("MagicView", "MViewPlayMedia", "", 1);
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 通知视频到TV播放
	 * 
	 * @param deviceType
	 *            远程设备类型
	 * @param ext
	 *            视频文件后缀
	 * @param duration
	 *            视频时长
	 * @param playtoType
	 *            播放方式
	 */
	public void playVideo2Remote(String deviceType, String ext, long duration,
			String playtoType) {
		// Slot 1 is fixed to video and slot 4 carries duration; e.g. a 90000 duration is sent as
		// "90000" with no unit conversion.
		try {
			Log.i(TAG, "playVideo2Remote");

			tracker.setParam(1, "type", "video");
			tracker.setParam(2, "ext", ext);
			tracker.setParam(3, "deviceType", deviceType);
			tracker.setParam(4, "duration", String.valueOf(duration));
			tracker.setParam(5, "playtoType", playtoType);
			tracker.trackEvent("MagicShow", "MShowVideoPlayto", "", 1);
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 通知追加播放列表失败
	 * 
	 */
	public void insertPlaylistFailed() {
		// Logged as insertPlaylistFailed but sent as action MShowPlaytoFailed, with no parameter
		// slots set.
		try {
			Log.i(TAG, "insertPlaylistFailed");

			tracker.trackEvent("MagicShow", "MShowPlaytoFailed", "", 1);
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 通知退出活动事件
	 * 
	 * @param activeDuration
	 *            反馈用户使用时间
	 */
	public void logoutApplication(long activeDuration) {
		// The logout event is sent before shutdown; if setParam or trackEvent throws, the catch
		// skips shutdown too.
		try {
			Log.i(TAG, "logoutApplication");

			tracker.setParam(1, "time", String.valueOf(activeDuration));
			tracker.trackEvent("MagicShow", "MSLogout", "", 1);
			// shutdown catches its own Throwable, so a failing tracker.shutdown is logged there
			// and never reaches this catch.
			shutdown();
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 重新回到前台
	 * 
	 * @param context
	 *            可以是Activity，Application等Context上下文
	 */
	public void resume(Context context) {
		// Mirror of pause: logged as onResume before the try, and tracker.trackResume runs only
		// when both context and tracker are non-null.
		Log.i(TAG, "onResume");

		try {
			if (context != null && tracker != null) {
				tracker.trackResume(context);
			}
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 通知图片滑动
	 * 
	 * @param slideType
	 *            反馈滑动类型
	 */
	public void slidePhoto(String slideType) {
		// slideType goes into slot 1 unchanged and is sent as MShowPhotoSlide under MagicShow.
		try {
			Log.i(TAG, "slidePhoto");

			tracker.setParam(1, "slideType", slideType);
			tracker.trackEvent("MagicShow", "MShowPhotoSlide", "", 1);
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 通知视频播放
	 * 
	 * @param mimeType
	 *            反馈媒体文件
	 *            Mime类型
	 * @param fileSize
	 *            反馈文件大小
	 */
	public void playVideo(String mimeType, long fileSize) {
		// Same event and slot layout as playMusic and playPhoto, with slot 1 fixed to video.
		try {
			Log.i(TAG, "playVideo");

			tracker.setParam(1, "type", "video");
			tracker.setParam(2, "mimeType", mimeType);
			tracker.setParam(3, "fileSize", String.valueOf(fileSize));
			tracker.trackEvent("MagicView", "MViewPlayMedia", "", 1);
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 通知加载展示模块
	 * 
	 */
	public void loginShowModule() {
		// Unlike loginBackupModule this takes no context and does not call initialize, so
		// MShowLogin is sent with the tracker in whatever state earlier calls left it.
		try {
			Log.i(TAG, "loginMagicShowModule");

			tracker.trackEvent("MagicShow", "MShowLogin", "", 1);
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 通知远程设备切换
	 * 
	 * @param deviceType
	 *            远程设备类型
	 */
	public void switchDevice(String deviceType) {
		// Paired with switchDeviceOk: both put deviceType in slot 1, and this one sends
		// MViewSwitchDevice.
		try {
			Log.i(TAG, "switchDevice");

			tracker.setParam(1, "deviceType", deviceType);
			tracker.trackEvent("MagicView", "MViewSwitchDevice", "", 1);
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 通知加载浏览模块
	 * 
	 */
	public void loginViewModule() {
		try {
			Log.i(TAG, "loginMagicViewModule");

			tracker.trackEvent("MagicView", "MViewLogin", "", 1);
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 通知切换设备成功
	 * 
	 * @param deviceType
	 *            目标设备类型
	 */
	public void switchDeviceOk(String deviceType) {
		// Logged as switchDeviceOK and sent as MViewSwitchDeviceOK with the target deviceType in
		// slot 1.
		try {
			Log.i(TAG, "switchDeviceOK");

			tracker.setParam(1, "deviceType", deviceType);
			tracker.trackEvent("MagicView", "MViewSwitchDeviceOK", "", 1);
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 通知弹出上传模块
	 * 
	 */
	public void logoutBackupModule() {
		// Counterpart of loginBackupModule, but with no context and no initialize step; it only
		// sends MBackupLogout.
		try {
			Log.i(TAG, "logoutMagicBackupModule");

			tracker.trackEvent("MagicBackup", "MBackupLogout", "", 1);
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 通知弹出展示模块
	 * 
	 */
	public void logoutShowModule() {
		// Counterpart of loginShowModule; sends MShowLogout with no parameter slots.
		try {
			Log.i(TAG, "logoutMagicShowModule");

			tracker.trackEvent("MagicShow", "MShowLogout", "", 1);
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 通知弹出浏览模块
	 * 
	 */
	public void logoutViewModule() {
		// Counterpart of loginViewModule; sends MViewLogout with no parameter slots.
		try {
			Log.i(TAG, "logoutMagicViewModule");

			tracker.trackEvent("MagicView", "MViewLogout", "", 1);
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 显示目标设备列表
	 * 
	 */
	public void showDeviceList() {
		// Sends MViewShowDeviceList with no parameter slots, so the event carries no device
		// details.
		try {
			Log.i(TAG, "showDeviceList");

			tracker.trackEvent("MagicView", "MViewShowDeviceList", "", 1);
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 通知开始上传
	 * 
	 */
	public void startBackup() {
		// Sends MBackupStart with no parameter slots; this class has no cloud variant of the start
		// event.
		try {
			Log.i(TAG, "startBackup");

			tracker.trackEvent("MagicBackup", "MBackupStart", "", 1);
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

}
