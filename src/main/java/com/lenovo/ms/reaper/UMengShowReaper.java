/*
 * Reports show-module events to MobclickAgent through one lazily created instance, inheriting
 * BaseReaper's lifecycle calls: photo and video browsing, remote playback, playback control,
 * slides, playlist failures and module login/logout. Each method skips everything, log included,
 * when context is null. Any parameters are packed into a string map, and any Throwable is logged
 * rather than thrown. Unlike their LpsReaper counterparts, browsePhoto and browseVideo send only
 * the event id and no duration.
 */
package com.lenovo.ms.reaper;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UMengShowReaper extends BaseReaper {

	private static final String TAG = "UMengReaper";
	/**
	 * Set by the first getInstance call and returned unchanged afterward; the private constructor
	 * does no setup of its own.
	 */
	private static UMengShowReaper instance = null;

	private UMengShowReaper() {
	}

	public static UMengShowReaper getInstance() {
		if (instance == null) {
			instance = new UMengShowReaper();
		}
		return instance;
	}

	/**
	 * 通知图片浏览
	 * 
	 * @param context
	 *            可以是Activity，Application等Context上下文
	 */
	public void browsePhoto(Context context) {
		try {
			if (context != null) {
				Log.i(TAG, "browsePhoto");

				// Only the id is sent; the LPS counterpart also carries a time value, which this
				// version has no parameter for.
				MobclickAgent.onEvent(context, "MShowPhotoBrowse");
			}
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 通知播放控制
	 * 
	 * @param context
	 *            可以是Activity，Application等Context上下文
	 * @param playbackType
	 *            反馈播放控制类型
	 */
	public void controlPlayback(Context context, String playbackType) {
		try {
			if (context != null) {
				Log.i(TAG, "controlPlayback");

				// A one-entry map whose playbackType value is passed as given, null included,
				// since HashMap accepts null values.
				Map<String, String> map = new HashMap<String, String>(1);
				map.put("playbackType", playbackType);

				MobclickAgent.onEvent(context, "MShowPlaybackControl", map);
			}
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 通知图片到TV播放
	 * 
	 * @param context
	 *            可以是Activity，Application等Context上下文
	 * @param deviceType
	 *            远程设备类型
	 * @param ext
	 *            图片文件后缀
	 * @param fileSize
	 *            图片文件大小
	 * @param playtoType
	 *            播放方式
	 */
	public void playPhoto2Remote(Context context, String deviceType,
			String ext, long fileSize, String playtoType) {
		try {
			if (context != null) {
				Log.i(TAG, "playPhoto2Remote");

				// The map is sized for five entries and type is fixed to photo; only fileSize is
				// converted, e.g. 204800 becomes "204800", and ext, deviceType and playtoType go
				// in unchanged.
				Map<String, String> map = new HashMap<String, String>(5);
				map.put("type", "photo");
				map.put("ext", ext);
				map.put("deviceType", deviceType);
				map.put("fileSize", String.valueOf(fileSize));
				map.put("playtoType", playtoType);

				MobclickAgent.onEvent(context, "MShowPhotoPlayto", map);
			}
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 通知视频浏览
	 * 
	 * @param context
	 *            可以是Activity，Application等Context上下文
	 */
	public void browseVideo(Context context) {
		try {
			if (context != null) {
				Log.i(TAG, "browseVideo");

				// Same shape as browsePhoto: an id-only MShowVideoBrowse event with no duration.
				MobclickAgent.onEvent(context, "MShowVideoBrowse");
			}
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 通知图片滑动
	 * 
	 * @param context
	 *            可以是Activity，Application等Context上下文
	 * @param slideType
	 *            反馈滑动类型
	 */
	public void slidePhoto(Context context, String slideType) {
		try {
			if (context != null) {
				Log.i(TAG, "slidePhoto");

				// slideType is the only entry and is sent as MShowPhotoSlide.
				Map<String, String> map = new HashMap<String, String>(1);
				map.put("slideType", slideType);

				MobclickAgent.onEvent(context, "MShowPhotoSlide", map);
			}
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 通知视频到TV播放
	 * 
	 * @param context
	 *            可以是Activity，Application等Context上下文
	 * @param deviceType
	 *            远程设备类型
	 * @param ext
	 *            视频文件后缀
	 * @param duration
	 *            视频时长
	 * @param playtoType
	 *            播放方式
	 */
	public void playVideo2Remote(Context context, String deviceType, String ext,
			long duration, String playtoType) {
		try {
			if (context != null) {
				Log.i(TAG, "playVideo2Remote");

				// Same five keys as playPhoto2Remote except that duration replaces fileSize, and
				// type is fixed to video; the event id is MShowVideoPlayto.
				Map<String, String> map = new HashMap<String, String>(5);
				map.put("type", "video");
				map.put("ext", ext);
				map.put("deviceType", deviceType);
				map.put("duration", String.valueOf(duration));
				map.put("playtoType", playtoType);

				MobclickAgent.onEvent(context, "MShowVideoPlayto", map);
			}
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 通知追加播放列表失败
	 * 
	 * @param context
	 *            可以是Activity，Application等Context上下文
	 */
	public void insertPlaylistFailed(Context context) {
		try {
			if (context != null) {
				Log.i(TAG, "insertPlaylistFailed");

				// Logged as insertPlaylistFailed but sent under the id MShowPlaytoFailed, with no
				// map.
				MobclickAgent.onEvent(context, "MShowPlaytoFailed");
			}
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 通知加载展示模块
	 * 
	 * @param context
	 *            可以是Activity，Application等Context上下文
	 */
	public void loginShowModule(Context context) {
		try {
			if (context != null) {
				Log.i(TAG, "loginMagicShowModule");

				// Sends the MShowLogin id only; there is no initialize step as in the LPS backup
				// login.
				MobclickAgent.onEvent(context, "MShowLogin");
			}
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/***
	 * 通知弹出展示模块
	 * 
	 * @param context
	 *            可以是Activity，Application等Context上下文
	 */
	public void logoutShowModule(Context context) {
		try {
			if (context != null) {
				Log.i(TAG, "logoutMagicShowModule");

				// Counterpart of loginShowModule; sends the MShowLogout id with no map.
				MobclickAgent.onEvent(context, "MShowLogout");
			}
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

}
