/*
 * Persists device records and per-device sync settings in two private SharedPreferences files of
 * the application context. Device records are turned into JSON by toJson and stored in
 * "deviceinfos", keyed by device id. getAllDevices reads every stored value back through
 * parseDevice, and removeDevice deletes one key. The second group of methods stores the last sync
 * time, a token, an auto-sync flag and an auto-backup flag in "DeviceRecord", each under the
 * device id with a fixed suffix appended. Every method fetches the context from AppConstant on
 * each call and writes with commit, so the class holds no state beyond the constant names.
 */
package com.lenovo.ms.backup.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.test.AndroidTestCase;
import android.util.Log;

import com.lenovo.ms.magicruntime.api.DeviceInfo;
import com.lenovo.ms.magicruntime.api.MagicRuntime.OnlineState;
import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.magicruntime.api.MagicDevice.ConnectionType;
import com.lenovo.ms.magicruntime.api.impl.DeviceInfoImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoHolder extends AndroidTestCase {

	/**
	 * Name of the preferences file that holds one JSON string per device, keyed by device id.
	 */
	private static String prefsName = "deviceinfos";

	/**
	 * Rebuilds a MagicDevice from the JSON layout toJson writes and returns null when a required
	 * key is missing or has the wrong type. An unknown connectType or status name makes valueOf
	 * throw IllegalArgumentException, which the JSONException handler does not catch.
	 */
	static MagicDevice parseDevice(JSONObject json) {
		MagicDevice d = new MagicDevice();
		try {
			d.setName(json.getString("alias"));
			d.setConnection(ConnectionType.valueOf(json
					.getString("connectType")));
			d.setDeviceId(json.getString("deviceId"));
			// deviceModel is optional because toJson omits it when the address is null or empty;
			// it is read back into the address field, where toJson took it from.
			if (json.has("deviceModel")) {
				d.setAddress(json.getString("deviceModel"));
			}
			// The array is sized from the stored count, so servicesCount must be at least the
			// number of keys under services.
			DeviceInfo[] infos = new DeviceInfo[json.getInt("servicesCount")];
			JSONObject services = json.getJSONObject("services");
			// Keys are service ids and values are their addresses.
			Iterator<String> it = json.getJSONObject("services").keys();
			int i = 0;
			while (it.hasNext()) {
				DeviceInfo info = new DeviceInfoImpl();
				String key = it.next();
				info.setId(key);
				info.setAddress(services.getString(key));
				infos[i++] = info;
			}
			d.setInfos(infos);
			d.setState(OnlineState.valueOf(json.getString("status")));
			// The owner id is kept under the "version" key, matching toJson.
			d.setOwnerId(json.getString("version"));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return d;
	}

	/**
	 * Returns every stored device that parses, in the iteration order of the map returned by
	 * getAll.
	 */
	public static List<MagicDevice> getAllDevices() {
		Context ctx = AppConstant.getApplicationContext();
		SharedPreferences prefs = ctx.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		List<MagicDevice> list = new ArrayList<MagicDevice>();
		for (Object device : prefs.getAll().values()) {
			try {
				// getAll returns values typed as Object, so each one is turned into a string
				// before JSON parsing.
				JSONObject json = new JSONObject(device.toString());
				MagicDevice d = parseDevice(json);
				if (d != null) {
					list.add(d);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A value that is not valid JSON ends the loop, so entries after it are left out;
				// parseDevice returning null only skips that one entry.
				break;
			}
		}
		return list;
	}

	/**
	 * Returns true whenever the call completes, including when no record existed for devid, and
	 * false only if getting the preferences or committing throws.
	 */
	public static Boolean removeDevice(String devid) {
		try {
			Context ctx = AppConstant.getApplicationContext();
			SharedPreferences prefs = ctx.getSharedPreferences(prefsName,
					Context.MODE_PRIVATE);
			prefs.edit().remove(devid).commit();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static void saveDevice(MagicDevice d) {
		Context ctx = AppConstant.getApplicationContext();
		SharedPreferences prefs = ctx.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE);
		JSONObject json = toJson(d);
		// The device id is the key, so saving an id that is already stored replaces its record;
		// commit writes synchronously before returning.
		prefs.edit().putString(d.getDeviceId(), json.toString()).commit();
	}

	/**
	 * Serialises a device into the keys parseDevice reads, plus lenovoId when a group id is set,
	 * and returns null if a put fails.
	 */
	static JSONObject toJson(MagicDevice d) {
		JSONObject json = new JSONObject();
		JSONObject services = new JSONObject();
		try {
			json.put("alias", d.getName());
			json.put("connectType", d.getConnection());
			json.put("deviceId", d.getDeviceId());
			if (d.getAddress() != null && !"".equals(d.getAddress())) {
				json.put("deviceModel", d.getAddress());
			}
			if (d.getGroupId() != null && !"".equals(d.getGroupId())) {
				json.put("lenovoId", d.getGroupId());
			}
			// Null entries are skipped and not counted; two infos with the same id share one key
			// but are counted twice, which leaves parseDevice an array with a trailing null.
			int cnt = 0;
			DeviceInfo[] infos = d.getInfos();
			for (DeviceInfo info : infos) {
				if (info != null) {
					services.put(info.getId(), info.getAddress());
					cnt++;
				}
			}
			json.put("servicesCount", cnt);
			json.put("services", services);
			json.put("status", d.getState());
			json.put("version", d.getOwnerId());

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return json;
	}

	/**
	 * Second preferences file. Each key is the device id with one of the suffixes below appended,
	 * e.g. device "abc" keeps its last sync time under "abcsyncLastTime_long".
	 */
	private static String prefname = "DeviceRecord";
	private static String postfix_syncLastTime = "syncLastTime_long";
	private static String postfix_tokenFromTarget= "tokenFromTarget";
	private static String postfix_autoSync = "isAutoSyncOpened";
	private static String postfix_needToAutoBackup = "isNeedToAutoBackup";
	
	/**
	 * Each setter writes one key and commits synchronously, and a later call for the same device
	 * and suffix overwrites the value.
	 */
	public static void setSyncLastTime(String deviceid, long time){
		Context ctx = AppConstant.getApplicationContext();
		SharedPreferences prefs = ctx.getSharedPreferences(prefname,
				Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putLong(deviceid + postfix_syncLastTime, time);
		editor.commit();
	}
	public static void setToken(String deviceid, String token){
		Context ctx = AppConstant.getApplicationContext();
		SharedPreferences prefs = ctx.getSharedPreferences(prefname,
				Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(deviceid+postfix_tokenFromTarget, token);
		editor.commit();
	}
	public static void setAutoSyncOpened(String deviceid, boolean isAutoSync){
		Context ctx = AppConstant.getApplicationContext();
		SharedPreferences prefs = ctx.getSharedPreferences(prefname,
				Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putBoolean(deviceid+postfix_autoSync, isAutoSync);
		editor.commit();
	}
	public static void setNeedToAutoBackup(String deviceid, boolean isNeedToAutoBackup){
		String tag = "DeviceInfoHolder";
		Log.i(tag, "set device " + deviceid + " needtobackup to " + isNeedToAutoBackup);
		Context ctx = AppConstant.getApplicationContext();
		SharedPreferences prefs = ctx.getSharedPreferences(prefname,
				Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putBoolean(deviceid+postfix_needToAutoBackup, isNeedToAutoBackup);
		editor.commit();
	}
	/**
	 * False when never set, so auto-sync starts off for a device with no stored value.
	 */
	public static boolean isAutoSyncOpened(String deviceid){
		Context ctx = AppConstant.getApplicationContext();
		SharedPreferences prefs = ctx.getSharedPreferences(prefname,
				Context.MODE_PRIVATE);
		return prefs.getBoolean(deviceid+postfix_autoSync, false);
	}
	/**
	 * Logs and returns the stored flag; removeNeedToAutoBackup therefore resets a device to the
	 * default rather than to false.
	 */
	public static boolean isNeedToAutoBackup(String deviceid){
		String tag = "DeviceInfoHolder";
		Context ctx = AppConstant.getApplicationContext();
		SharedPreferences prefs = ctx.getSharedPreferences(prefname,
				Context.MODE_PRIVATE);
		//默认需要自动备份
		boolean b = prefs.getBoolean(deviceid+postfix_needToAutoBackup, true);
		Log.i(tag, "get device " + deviceid + " needtobackup is " + b);
		return b;
	}
	/**
	 * Returns 0 when no sync time was recorded or after removeSyncLastTime.
	 */
	public static long getSyncLastTime(String deviceid){
		Context ctx = AppConstant.getApplicationContext();
		SharedPreferences prefs = ctx.getSharedPreferences(prefname,
				Context.MODE_PRIVATE);
		return prefs.getLong(deviceid+postfix_syncLastTime, 0);
	}
	/**
	 * Returns null when no token is stored or after removeToken.
	 */
	public static String getToken(String deviceid){
		Context ctx = AppConstant.getApplicationContext();
		SharedPreferences prefs = ctx.getSharedPreferences(prefname,
				Context.MODE_PRIVATE);
		return prefs.getString(deviceid+postfix_tokenFromTarget, null);
	}

	/**
	 * Removing a key that is absent does nothing; any exception is printed and not rethrown, as in
	 * the two methods below.
	 */
	public static void removeSyncLastTime(String deviceid) {
		try {
			Context ctx = AppConstant.getApplicationContext();
			SharedPreferences prefs = ctx.getSharedPreferences(prefname,
					Context.MODE_PRIVATE);
			Editor editor = prefs.edit();
			editor.remove(deviceid+postfix_syncLastTime);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void removeToken(String deviceid) {
		try {
			Context ctx = AppConstant.getApplicationContext();
			SharedPreferences prefs = ctx.getSharedPreferences(prefname,
					Context.MODE_PRIVATE);
			Editor editor = prefs.edit();
			editor.remove(deviceid+postfix_tokenFromTarget);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void removeNeedToAutoBackup(String deviceid) {
		try {
			Context ctx = AppConstant.getApplicationContext();
			SharedPreferences prefs = ctx.getSharedPreferences(prefname,
					Context.MODE_PRIVATE);
			Editor editor = prefs.edit();
			editor.remove(deviceid+postfix_needToAutoBackup);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
