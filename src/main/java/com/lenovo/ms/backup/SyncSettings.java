/*
 * Reads and writes the user's auto-sync settings: a Wi-Fi switch and one switch per media type,
 * all defaulting to true in the userSettingPreference preferences. It also hands out fixed default
 * folder fragments for audio, photo and video. It stores one custom path string per media type in
 * the CustomSyncPath preferences, saved as one string and split on colons when read. The instance
 * methods that use the settings read the static preferences handle that getInstance sets, so every
 * use must go through getInstance first.
 */
package com.lenovo.ms.backup;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lenovo.ms.backup.core.AppConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SyncSettings {
	private static SyncSettings instance = null;
	/**
	 * Static handle that is null until the first getInstance call and is re-fetched on every later
	 * one.
	 */
	private static SharedPreferences sp;
	public static String autoSyncInWifiKey = "isAutoSyncinWifi";
	public static String photoKey = "photo";
	public static String videoKey = "video";
	public static String audioKey = "audio";
	
	public static String rememberBackpressKey = "remember_on_backpress_behavior";
	public static String syncingBackpressKey = "syncing_activity_on_backpress_behavior";
	public static String prefsName = "userSettingPreference";
	public static int syncFlagNone = -1;
	public static int syncFlagOne = 1;
	public static int syncFlagZero = 0;

	private SyncSettings() {
	}
	
	public static synchronized SyncSettings getInstance() {
		if (instance == null) {
			instance = new SyncSettings();
		}
		// Fetched outside the null check, so every getInstance call refreshes the handle, not just
		// the first.
		sp = AppConstant.getApplicationContext().getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		return instance;
	}
	
	public boolean isAutoSyncInWifi() {
		// A missing key reads as true, and each media switch below has the same default.
		return sp.getBoolean(autoSyncInWifiKey, true);
	}
	
	public boolean isAutoSyncAudio() {
		return sp.getBoolean(audioKey, true);
	}
	
	public boolean isAutoSyncVideo() {
		return sp.getBoolean(videoKey, true);
	}

	public boolean isAutoSyncPhoto() {
		return sp.getBoolean(photoKey, true);
	}
	
	/**
	 * Builds a new map on each call from the four stored values, keyed by the preference key
	 * names. Changing the map writes nothing back.
	 */
	public Map<String, Boolean> getAutoSyncSettings() {
		Map<String, Boolean> m = new HashMap<String, Boolean>();
		
		m.put(autoSyncInWifiKey, sp.getBoolean(autoSyncInWifiKey, true));
		m.put(photoKey, sp.getBoolean(photoKey, true));
		m.put(videoKey, sp.getBoolean(videoKey, true));
		m.put(audioKey, sp.getBoolean(audioKey, true));
		
		return m;
	}
	
	public void setAutoSyncWifi(boolean on) {
		// commit writes synchronously before returning, as do the other setters here.
		sp.edit().putBoolean(autoSyncInWifiKey, on).commit();
	}

	/**
	 * The audio switch maps to the type name music, not audio. The result is a fresh set, empty
	 * when all three switches are off.
	 */
	public Set<String> getAutoSyncTypes() {
		Set<String> autoSyncSet = new HashSet<String>();
		if (isAutoSyncAudio()) {
			autoSyncSet.add("music");
		}
		if (isAutoSyncPhoto()) {
			autoSyncSet.add("photo");
		}
		if (isAutoSyncVideo()) {
			autoSyncSet.add("video");

		}
		return autoSyncSet;
	}

	public void setAutoSyncAudio(boolean on) {
		sp.edit().putBoolean(audioKey, on).commit();
	}

	public void setAutoSyncPhoto(boolean on) {
		sp.edit().putBoolean(photoKey, on).commit();
	}

	public void setAutoSyncVideo(boolean on) {
		sp.edit().putBoolean(videoKey, on).commit();
	}

	/**
	 * Filled on the first request from the fragments below and then cached per instance.
	 */
	private List<String> audioPathList = null;
	private static String[] audioPathFragments = { "/record/", "/my record/",
			"/recording/", "/my audios/", "/audios/", "/audio/" };

	private List<String> photoPathList = null;
	private static String[] photoPathFragments = { "/photo/", "camera",
			"/my pictures/", "/dcim/" };

	private List<String> videoPathList = null;
	private static String[] videoPathFragments = { "/camera/videos/", "/video/",
			"/dcim/camera/", "/my videos/", "/dcim/" };

	/**
	 * Returns the cached list itself, so a caller that edits it changes what later calls return.
	 */
	public List<String> getDefaultAudioPaths() {
		if (audioPathList == null) {
			audioPathList = new ArrayList<String>();
			for (int i = 0; i < audioPathFragments.length; i++) {
				audioPathList.add(audioPathFragments[i]);
			}

		}
		return audioPathList;
	}

	public List<String> getDefaultPhotoPaths() {
		if (photoPathList == null) {
			photoPathList = new ArrayList<String>();
			for (int i = 0; i < photoPathFragments.length; i++) {
				photoPathList.add(photoPathFragments[i]);
			}

		}
		return photoPathList;
	}

	public List<String> getDefaultVideoPaths() {
		if (videoPathList == null) {
			videoPathList = new ArrayList<String>();
			for (int i = 0; i < videoPathFragments.length; i++) {
				videoPathList.add(videoPathFragments[i]);
			}

		}
		return videoPathList;
	}

	/**
	 * Stores the whole string as given; getVideoPaths expects each path to be followed by a colon.
	 */
	public void setVideoPath(String videoPath) {
		SharedPreferences PathsSp = AppConstant.getApplicationContext()
				.getSharedPreferences("CustomSyncPath", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = PathsSp.edit();
		edit.putString("VideoPath", videoPath);
		edit.commit();
	}

	public List<String> getVideoPaths() {
		List<String> VideoPaths = new ArrayList<String>();
		SharedPreferences PathsSp = AppConstant.getApplicationContext()
				.getSharedPreferences("CustomSyncPath", Context.MODE_PRIVATE);
		String videoPaths = PathsSp.getString("VideoPath", "");
		int startIndex = 0;
		// Keeps only segments that end with a colon: "a:b:" gives [a, b], "a:b" gives [a], and the
		// empty default gives an empty list. Two adjacent colons yield an empty path.
		while (-1 != videoPaths.indexOf(":", startIndex)) {
			int endIndex = videoPaths.indexOf(":", startIndex);
			String videoPath = videoPaths.substring(startIndex, endIndex);
			VideoPaths.add(videoPath);
			startIndex = endIndex + 1;
		}
		return VideoPaths;
	}

	/**
	 * Same storage format as setVideoPath, under the ImagePath key.
	 */
	public void setImagePath(String imagePath) {
		Log.i("SyncSettings", "set Paths is" + imagePath);
		SharedPreferences PathsSp = AppConstant.getApplicationContext()
				.getSharedPreferences("CustomSyncPath", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = PathsSp.edit();
		edit.putString("ImagePath", imagePath);
		edit.commit();
	}

	public List<String> getImagePaths() {
		List<String> ImagePaths = new ArrayList<String>();
		SharedPreferences PathsSp = AppConstant.getApplicationContext()
				.getSharedPreferences("CustomSyncPath", Context.MODE_PRIVATE);
		String imagePaths = PathsSp.getString("ImagePath", "");
		int startIndex = 0;
		// Same splitting as getVideoPaths: text after the last colon is not returned.
		while (-1 != imagePaths.indexOf(":", startIndex)) {
			int endIndex = imagePaths.indexOf(":", startIndex);
			String imagePath = imagePaths.substring(startIndex, endIndex);
			ImagePaths.add(imagePath);
			startIndex = endIndex + 1;
		}
		return ImagePaths;
	}

	/**
	 * Audio counterpart of setVideoPath, under the AudioPath key.
	 */
	public void setAudioPath(String audioPath) {
		SharedPreferences PathsSp = AppConstant.getApplicationContext()
				.getSharedPreferences("CustomSyncPath", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = PathsSp.edit();
		edit.putString("AudioPath", audioPath);
		edit.commit();
	}

	public List<String> getAudioPaths() {
		List<String> AudioPaths = new ArrayList<String>();
		SharedPreferences PathsSp = AppConstant.getApplicationContext()
				.getSharedPreferences("CustomSyncPath", Context.MODE_PRIVATE);
		String audioPaths = PathsSp.getString("AudioPath", "");
		int startIndex = 0;
		// Same colon splitting as the video and image readers.
		while (-1 != audioPaths.indexOf(":", startIndex)) {
			int endIndex = audioPaths.indexOf(":", startIndex);
			String audioPath = audioPaths.substring(startIndex, endIndex);
			AudioPaths.add(audioPath);
			startIndex = endIndex + 1;
		}
		return AudioPaths;
	}
}
