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

	private static String getPasswd(Context context) {
		String password = null;
		String[] str = UUID.randomUUID().toString().split("-");
		String str1 = str[0];
		String str2 = str[1];
		String str3 = str[2];
		String str4 = str[3];
		String str5 = str[4];
		String str6 = str1 + str2 + str3 + str4 + str5;
		String deviceID = PsDeviceInfo.getDeviceId(context);
		String str7 = MD5PasswordEncoder.instance().encode(deviceID);
		String str8 = str7.substring(0, 7) + str6 + str7.subSequence(7, 15);
		String str9 = MD5PasswordEncoder.instance().encode(str8);
		String str10 = str9.substring(0, 16);
		password = str1 + str2 + str3 + str4 + str5 + str10;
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
