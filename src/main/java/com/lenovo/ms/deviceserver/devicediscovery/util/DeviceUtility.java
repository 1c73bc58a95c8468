/*
 * Gathers facts about the running Android device and packs them into an EnhanceDevice.
 * createDevice builds one and fillDeviceInfo fills its type, pid, account, id, name, model and
 * network state. When a local IPv4 address is found, it also adds three service entries on port
 * 9090. Lookups go through Android system services (connectivity, Wi-Fi, telephony, settings,
 * display metrics) and the PsAuthenServiceL and PsDeviceInfo calls. Several helpers turn failures
 * into null, an empty string or a fallback value rather than throwing, so callers must handle
 * those results.
 */
package com.lenovo.ms.deviceserver.devicediscovery.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.lenovo.lsf.account.PsAuthenServiceL;
import com.lenovo.lsf.util.PsDeviceInfo;
import com.lenovo.ms.base.Service;
import com.lenovo.ms.deviceserver.devicediscovery.Device;
import com.lenovo.ms.deviceserver.devicediscovery.device.EnhanceDevice;
import com.lenovo.ms.log.Logger;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class DeviceUtility {

	private static final Logger logger = Logger.getLogger("Utility");

	/**
	 * Any exception from the lookup becomes a null result; isValid is passed through unchanged.
	 */
	public static String getServiceToken(Context context, boolean isValid) {
		try {
			return PsAuthenServiceL.getStData(context, "dcd.lps.lenovo.com", isValid);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Mutates the given device in place; the pid comes from getDefaultNetType, which returns "0".
	 */
	public static void fillDeviceInfo(EnhanceDevice device, Context context) {
		Device.DeviceType deviceType = getDeviceType(context);
		device.getDevice().setDeviceType(deviceType);
		String pid = getDefaultNetType(context);
		device.setPid(pid);
		String lenovoId = getUserName(context);
		device.getDevice().lenovoId = lenovoId;

		String deviceId = getDeviceId(context);
		// A null id leaves whatever id the device already holds.
		if (null != deviceId)
			device.getDevice().deviceId = deviceId;

		String sid = getAccountName(context);
		device.setSid(sid);
		String name = getDeviceName(context, deviceType);
		if (TextUtils.isEmpty(name))
			name = deviceId;
		device.getDevice().name = name;
		String deviceModel = Build.MODEL;
		device.getDevice().deviceModel = deviceModel;

		// getNetworkType returns null when no network is active, so that case is stored as net
		// type "3" with status Offline.
		String netType = getNetworkType(context);
		if (netType != null) {
			device.getDevice().setNetType(netType);
			device.getDevice().setStatus("Online");
		} else {
			device.getDevice().setNetType("3");
			device.getDevice().setStatus("Offline");
		}

		String ip = DeviceUtility.getLocalIpAddress(context);
		// Services are added only when there is an address to build their URLs from; magicshare
		// and magicbackup point at the same library URL.
		if (null != ip) {
			device.getDevice().addService(
					new Service("magic", "device", "http://" + ip
							+ ":9090/v1/device/"));
			device.getDevice().addService(
					new Service("magicshare", "content", "http://" + ip
							+ ":9090/v1/library/"));
			device.getDevice().addService(
					new Service("magicbackup", "content", "http://" + ip
							+ ":9090/v1/library/"));
		}

	}

	/**
	 * Ready requires both a non-empty account name and an active network type; either missing
	 * gives false.
	 */
	public static boolean isNetworkReady(Context context) {
		String account = getUserName(context);
		if (TextUtils.isEmpty(account))
			return false;
		String netType = getNetworkType(context);
		if ((TextUtils.isEmpty(netType)))
			return false;
		return true;

	}

	/**
	 * Never returns null: a null result or any exception from the lookup yields the empty string.
	 */
	public static String getUserName(Context context) {
		String userName = "";
		try {
			userName = PsAuthenServiceL.getUserName(context);
			if (userName == null) {
				userName = "";
			}
		} catch (Exception e) {
		}
		return userName;
	}

	/**
	 * Strips one leading "00" and upper-cases the rest, so "00a1b2" becomes "A1B2"; a null id is
	 * returned as null.
	 */
	public static String getDeviceImei(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = telephonyManager.getDeviceId();
		if (null != imei) {
			if (imei.startsWith("00")) {
				imei = imei.substring(2);
			}
			imei = imei.toUpperCase();
		}
		return imei;
	}

	/**
	 * Unlike getUserName, a null from the lookup is returned as null; only an exception yields the
	 * empty string.
	 */
	public static String getAccountName(Context context) {
		String psAccountId = "";
		try {
			psAccountId = PsAuthenServiceL.getUserName(context);
		} catch (Exception e) {
		}

		return psAccountId;

	}

	/**
	 * Returns null unless Wi-Fi is enabled and reports a nonzero address.
	 */
	private static String getWifiIpAddress(Context context) {
		if (context == null) {
			return null;
		}
		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (wm == null) {
			logger.i("Can not get WLan service.");
			return null;
		}
		if (wm.isWifiEnabled() == false) {
			logger.i("WLan is not enabled. No IP address got.");
			return null;
		}
		WifiInfo wifiinfo = wm.getConnectionInfo();
		boolean wifiavailable = wm.isWifiEnabled();
		if (wifiavailable == false) {
			logger.i("Can not get WLan info.");
			return null;
		}
		int ip = wifiinfo.getIpAddress();
		if (ip == 0) {
			logger.i("WLan is not connected. No IP address got.");
			return null;
		}
		return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "."
				+ ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
	}

	public static String getDefaultNetType(Context context) {
		return "0";
	}

	/**
	 * Maps the active network's type name to a code: WIFI gives "1", MOBILE gives "0" and anything
	 * else gives "3". No active or available network gives null.
	 */
	public static String getNetworkType(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
		String connType = null;
		if (networkinfo != null && networkinfo.isAvailable()) {
			String typeName = networkinfo.getTypeName();
			if (typeName.equalsIgnoreCase("WIFI")) {
				connType = "1";
			} else if (typeName.equalsIgnoreCase("MOBILE")) {
				connType = "0";
			} else {
				connType = "3";
			}
		}
		return connType;
	}

	/**
	 * Tries the Wi-Fi address first, then scans every network interface, and returns null if
	 * neither yields an address.
	 */
	public static String getLocalIpAddress(Context context) {
		String ip = null;
		try {
			ip = getWifiIpAddress(context);
			if (ip != null) {
				return ip;
			}
		} catch (Throwable e) {
			logger.e("wifi address exception", e);
		}
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// Loopback addresses are skipped, and text containing ':' (IPv6 form) is
					// passed over, so the first non-loopback IPv4 address found wins.
					if (!inetAddress.isLoopbackAddress()) {
						ip = inetAddress.getHostAddress().toString();
						if (!ip.contains(":"))
							return ip;
					}
				}
			}
		} catch (Throwable e) {
			logger.w("LeShare.Utility");
		}

		return null;
	}

	/**
	 * Tries the device_name system setting, then Build.MODEL, then Build.MANUFACTURER. Only when
	 * all are empty does it pick a fixed label from the device type, so the result is never null
	 * or empty.
	 */
	public static String getDeviceName(Context context, Device.DeviceType deviceType) {
		String deviceName = null;
		ContentResolver cr = context.getContentResolver();
		deviceName = Settings.System.getString(cr, "device_name");
		if (!TextUtils.isEmpty(deviceName)) {
			return deviceName;
		}
		deviceName = Build.MODEL;
		if (!TextUtils.isEmpty(deviceName)) {
			return deviceName;
		}
		deviceName = Build.MANUFACTURER;
		if (!TextUtils.isEmpty(deviceName)) {
			return deviceName;
		}

		if (deviceType == Device.DeviceType.DEVICE_PHONE)
			deviceName = "My LePhone";
		else
			deviceName = "My LePad";
		return deviceName;
	}

	/**
	 * Fallbacks run only when PsDeviceInfo.getDeviceId throws: first the IMEI, then the Wi-Fi MAC
	 * address. A null returned without an exception is passed straight through.
	 */
	public static String getDeviceId(Context context) {
		String deviceId = null;
		try {
			deviceId = PsDeviceInfo.getDeviceId(context);
		} catch (Exception e) {
			deviceId = DeviceUtility.getDeviceImei(context);
			if (deviceId == null) {
				WifiManager wifiMgr = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
				if (null != wifiInfo) {
					deviceId = wifiInfo.getMacAddress();
				}
			}
		}
		return deviceId;

	}

	public static EnhanceDevice createDevice(Context context) {
		EnhanceDevice serviceDevice = new EnhanceDevice();

		fillDeviceInfo(serviceDevice, context);

		return serviceDevice;
	}

	/**
	 * Estimates the screen diagonal in inches from pixel size and density; any exception while
	 * reading the metrics counts as a phone.
	 */
	public static Device.DeviceType getDeviceType(Context context) {
		double diagonalInches = 0.0;
		try {
			DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
			boolean isLenovo = (Build.MANUFACTURER != null && Build.MANUFACTURER.equalsIgnoreCase("lenovo"));
			float screenWidth = dm.widthPixels;
			float screenHeight = dm.heightPixels;
		    // For a manufacturer matching the checked name, the generalized densityDpi replaces
		    // the physical xdpi and ydpi.
		    float widthDpi  = (isLenovo)?dm.densityDpi:dm.xdpi;
		    float heightDpi = (isLenovo)?dm.densityDpi:dm.ydpi;
			float widthInches = screenWidth / widthDpi;
			float heightInches = screenHeight / heightDpi;
			diagonalInches = Math.sqrt(Math.pow(widthInches, 2)+ Math.pow(heightInches, 2));
			
		} catch (Exception ex) {
			return Device.DeviceType.DEVICE_PHONE;
		}
		// screens of 6 inches or more count as pads
		if (diagonalInches >= 6) {
			// For example, 1080 x 1920 pixels at 480 dpi gives 2.25 by 4 inches, a diagonal near
			// 4.59, so a phone; 1200 x 1920 at 240 dpi gives 5 by 8, near 9.43, so a pad.
			return Device.DeviceType.DEVICE_PAD;
		} else {
			return Device.DeviceType.DEVICE_PHONE;
		}

	}
}
