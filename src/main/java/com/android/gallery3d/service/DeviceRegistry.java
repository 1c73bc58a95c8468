/*
 * Keeps one process-wide registry of known devices, each stored as a DeviceInfo under its device
 * id in one of four concurrent maps (photo, video, music, other). getDeviceInfo picks a map by a
 * numeric type code or, for any other code, searches all four. isDeviceOnline builds on that
 * search. Callers reach the registry only through getInstance, which creates it on first use.
 */
package com.android.gallery3d.service;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Registry of devices, kept per media type.
 */
public class DeviceRegistry {

	/**
	 * Created lazily by getInstance; the constructor is private, so this is the only instance.
	 */
	private static DeviceRegistry instance = null;

	private List<String> albumPaths = null;
	private List<String> photoPaths = null;
	private List<String> videoPaths = null;
	private List<String> musicPaths = null;

	/**
	 * Keyed by device id; ConcurrentHashMap lets readers and writers on different threads use the
	 * maps without extra locking.
	 */
	private ConcurrentMap<String, DeviceInfo> photoDevices = null;
	private ConcurrentMap<String, DeviceInfo> videoDevices = null;
	private ConcurrentMap<String, DeviceInfo> musicDevices = null;
	private ConcurrentMap<String, DeviceInfo> otherDevices = null;
	

	private DeviceRegistry() {
		albumPaths = new ArrayList<String>(5);
		photoPaths = new ArrayList<String>(5);
		videoPaths = new ArrayList<String>(5);
		musicPaths = new ArrayList<String>(5);

		photoDevices = new ConcurrentHashMap<String, DeviceInfo>(5);
		videoDevices = new ConcurrentHashMap<String, DeviceInfo>(5);
		musicDevices = new ConcurrentHashMap<String, DeviceInfo>(5);
		otherDevices = new ConcurrentHashMap<String, DeviceInfo>(5);
		
	}

	/**
	 * Synchronized so two threads calling at the same time cannot both see null and build two
	 * registries.
	 */
	static public synchronized DeviceRegistry getInstance() {
		if (instance == null) {
			instance = new DeviceRegistry();
		}

		return instance;
	}

	/**
	 * Looks up a device: 0 music, 1 video, 2 photo, 3 other; any other type
	 * searches all maps.
	 */
	public DeviceInfo getDeviceInfo(String deviceId, int type) {
		// A null id returns null without touching the maps, because ConcurrentHashMap.get throws
		// on a null key.
		DeviceInfo deviceInfo = null;
		if (deviceId == null) {
			deviceInfo = null;
		} else {
			switch (type) {
			case 0:
				deviceInfo = musicDevices.get(deviceId);
				break;
			case 1:
				deviceInfo =  videoDevices.get(deviceId);
				break;
			case 2:
				deviceInfo = photoDevices.get(deviceId);
				break;
			case 3:
				deviceInfo = otherDevices.get(deviceId);
				break;
			default:
				// Search order is photo, video, music, other, so an id present in several maps
				// resolves to its photo entry first. For example, an id held only in musicDevices
				// misses the first two checks and returns the music entry.
				if (photoDevices.containsKey(deviceId))
					deviceInfo =  photoDevices.get(deviceId);
				else if (videoDevices.containsKey(deviceId))
					deviceInfo = videoDevices.get(deviceId);
				else if (musicDevices.containsKey(deviceId))
					deviceInfo =  musicDevices.get(deviceId);
				else if (otherDevices.containsKey(deviceId))
					deviceInfo =  otherDevices.get(deviceId);
				else 
					deviceInfo =  null;
				break;
			}
		}
		return deviceInfo;
		
	}

	public boolean isDeviceOnline(String deviceId) {
		// Type code 100 matches no case, so the lookup searches all four maps.
		DeviceInfo deviceInfo = getDeviceInfo(deviceId, 100);
		// An id found in no map (or null) counts as online; only a device whose status is
		// STATUS_OFFLINE returns false.
		return (deviceInfo == null) || deviceInfo.status != DeviceInfo.DeviceStatus.STATUS_OFFLINE;
		
	}
}
