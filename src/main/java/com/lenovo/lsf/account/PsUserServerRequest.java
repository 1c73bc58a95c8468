/*
 * Registers this device for an account on the user server and returns either the raw response body
 * or an error string beginning with "USS". registerAccount gathers device identifiers, a freshly
 * generated password from getPasswd and the server base URL from PsServerInfo.queryServerUrl, then
 * posts them as a form-encoded body. Missing IMEI, serial and MAC values are sent as "unknown".
 */
package com.lenovo.lsf.account;

import android.content.Context;

import com.lenovo.lsf.util.PsDeviceInfo;

import java.util.UUID;

class PsUserServerRequest {

	private static final String CONTENTTYPE = "application/x-www-form-urlencoded";
	private static PsPushHttpRequest mRequest = new PsPushHttpRequest(true);

	private static String getImei(Context context) {
		String imei = "unknown";
		try {
			imei = PsDeviceInfo.getImeiAddr(context);
			if (null == imei) {
				imei = "unknown";
			}
		} catch (Exception e) {
			e.printStackTrace();
			imei = "unknown";
		}
		return imei;
	}

	private static String getMac(Context context) {
		String mac = "unknown";
		try {
			mac = PsDeviceInfo.getMacAddr(context);
			if (null == mac) {
				mac = "unknown";
			}
		} catch (Exception e) {
			e.printStackTrace();
			mac = "unknown";
		}
		return mac;
	}

	/**
	 * Builds the password from a random UUID's 32 hex digits followed by the first 16 characters
	 * of an MD5 digest over a salt. The salt is the first 7 characters of the device id's MD5,
	 * then the UUID hex, then characters 7 to 14 of that MD5. Each call yields a different
	 * password.
	 */
	private static String getPasswd(Context context) {
		String password = null;
		String[] uuidParts = UUID.randomUUID().toString().split("-");
		String part1 = uuidParts[0];
		String part2 = uuidParts[1];
		String part3 = uuidParts[2];
		String part4 = uuidParts[3];
		String part5 = uuidParts[4];
		String uuidHex = part1 + part2 + part3 + part4 + part5;
		String deviceID = PsDeviceInfo.getDeviceId(context);
		String deviceIdMd5 = MD5PasswordEncoder.instance().encode(deviceID);
		String salted = deviceIdMd5.substring(0, 7) + uuidHex + deviceIdMd5.subSequence(7, 15);
		String saltedMd5 = MD5PasswordEncoder.instance().encode(salted);
		String saltedMd5Head = saltedMd5.substring(0, 16);
		password = part1 + part2 + part3 + part4 + part5 + saltedMd5Head;
		return password;
	}

	private static String getSn(Context context) {
		String sn = "unknown";
		try {
			sn = PsDeviceInfo.getSnAddr(context);
			if (null == sn) {
				sn = "unknown";
			}
		} catch (Exception e) {
			e.printStackTrace();
			sn = "unknown";
		}
		return sn;
	}

	public static String registerAccount(Context context) {
		String did = PsDeviceInfo.getDeviceId(context);
		if (null == did) {
			return "USS-0201";
		}
		String password = getPasswd(context);
		if (null == password) {
			return "USS-0202";
		}
		String uss = PsServerInfo.queryServerUrl(context, "uss");
		String accountUrl = uss + "accounts/1.2/pid/new?deviceidtype="
				+ PsDeviceInfo.getDeviceidType(context) + "&deviceid=" + did;
		String params = "password=" + password;
		params = params + "&lang=" + PsDeviceInfo.getLanguage(context);
		params = params + "&devicecategory="
				+ PsDeviceInfo.getDeviceCategory(context);
		params = params + "&devicevendor="
				+ PsDeviceInfo.getDeviceVendor(context);
		params = params + "&devicefamily="
				+ PsDeviceInfo.getDeviceFamily(context);
		params = params + "&devicemodel=" + PsDeviceInfo.getDeviceModel(context);
		params = params + "&source=" + PsDeviceInfo.getSource(context);
		params = params + "&deviceimei=" + getImei(context);
		params = params + "&devicesn=" + getSn(context);
		params = params + "&devicemac=" + getMac(context);
		String subscriberId = PsDeviceInfo.getSubscriberId(context);
		if (null != subscriberId) {
			params = params + "&imsi=" + subscriberId;
		}
		PsPushHttpReturn phr = null;
		// On HTTPS, a -1 result retries HTTPS once, and a -2 result retries the same URL with a
		// plain HTTP POST; other codes are kept.
		if (accountUrl.startsWith("https://")) {
			phr = mRequest.executeHttpsPost(context, accountUrl, params,
					CONTENTTYPE);
			if (phr.code == -1) {
				phr = mRequest.executeHttpsPost(context, accountUrl, params,
						CONTENTTYPE);
			} else if (phr.code == -2) {
				phr = mRequest.executeHttpPost(context, accountUrl, params,
						CONTENTTYPE);
			}
		} else {
			phr = mRequest.executeHttpPost(context, accountUrl, params,
					CONTENTTYPE);
		}
		if (phr.code == 200) {
			return phr.body;
		}
		// A non-200 reply is mapped to an error string. A fault code starting with "USS" is
		// returned as is; otherwise the status is wrapped, so 500 becomes "USS-0500". Callers read
		// the number after the five-character prefix.
		String error = PsXmlDataToolkit.parseFault(context, phr.reader);
		if (null == error) {
			return "USS-0" + String.valueOf(phr.code);
		}
		String prefix = error.substring(0, 3);
		if (prefix.equalsIgnoreCase("USS")) {
			return error;
		}
		return "USS-0" + String.valueOf(phr.code);
	}
}
