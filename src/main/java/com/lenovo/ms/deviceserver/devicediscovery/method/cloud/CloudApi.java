/*
 * Talks to the device cloud server whose base URL PsServerInfo returns for "rdcd002". checkin
 * posts the local device description, listDevices does the same with getlist=true and parses the
 * returned list, and checkout posts an empty body. Each call needs both a token and a URL. When
 * the server answers error code 4001, a call retries once with a refreshed token. Any exception
 * becomes false or an empty list.
 */
package com.lenovo.ms.deviceserver.devicediscovery.method.cloud;

import android.content.Context;

import com.lenovo.lsf.lds.PsServerInfo;
import com.lenovo.ms.deviceserver.devicediscovery.device.EnhanceDevice;
import com.lenovo.ms.deviceserver.devicediscovery.json.DeviceListParser;
import com.lenovo.ms.deviceserver.devicediscovery.json.MessageBuilder;
import com.lenovo.ms.deviceserver.devicediscovery.util.DeviceUtility;

import java.util.ArrayList;
import java.util.List;

class CloudApi {

	/**
	 * Calls DeviceUtility.getServiceToken with false first and, only on null, with true, the
	 * argument the 4001 retries use; an exception yields null.
	 */
	public static String getToken(Context context) {
		String token = null;
		try{
			token = DeviceUtility.getServiceToken(context, false);
			
			if (token == null) {
				token = DeviceUtility.getServiceToken(context, true);
			}
			
			return token;
		}
		catch(Exception e) {
			
		}
		return null;
	}

	public static List<EnhanceDevice> listDevices(Context context, EnhanceDevice device) {
		List<EnhanceDevice> devices = new ArrayList<EnhanceDevice>();
		try {
		
			String token = getToken(context);
			
			String serverUrl = PsServerInfo.queryServerUrl(context, "rdcd002");
	
			if (token != null && serverUrl != null) {
				// The path is appended straight onto serverUrl, giving serverUrl +
				// "1.0/checkin?lpsust=" + token + "&getlist=true".
				String url = serverUrl + "1.0/checkin?";
				url += "lpsust=" + token;
				url += "&getlist=true";
				
				String msg = MessageBuilder.buildEnhanceMessage(device);
				
				HttpHelper http = new HttpHelper(false);
				HttpResult ret = http.post(context, url, msg, "text/x-www-form-urlencoded");
				// errorCode is set only when HttpHelper got status 400 and the XML Code held two
				// hyphen-separated parts, e.g. "400-4001". The retry reuses the same message body.
				if (ret.errorCode == 4001) {
					// refresh token, at most retry once
					token = DeviceUtility.getServiceToken(context, true);
					
					url = serverUrl + "1.0/checkin?";
					url += "lpsust=" + token;
					url += "&getlist=true";
					
					ret = http.post(context, url, msg, "text/x-www-form-urlencoded");
				}
				
				// The list stays empty unless the final response is 200.
				if (ret.statusCode == 200) {
					DeviceListParser.parseDeviceList(ret.body, devices);
				}
				
			}
			
		} catch (Exception e) {
			return devices;
		}
		
		
		return devices;
	}

	/**
	 * Uses the caller's token and never refreshes it, unlike checkin and listDevices.
	 */
	public static boolean checkout(Context context, String pid, String token) {
		
		boolean ret = false;
		
		try {
			String url = PsServerInfo.queryServerUrl(context, "rdcd002");
			
			if (token != null && url != null) {
				url += "1.0/checkout?";
				url += "lpsust=" + token;
				url += "&pid=" + pid;
				
				// An empty body makes HttpHelper.post send the request with no entity.
				String msg = "";
				
				HttpResult hresult = new HttpHelper(false).post(context, url, msg, "text/x-www-form-urlencoded");
				if (hresult.statusCode == 200) {
					return true;
				}
			}
	
		} catch (Exception e) {
			return ret;
		}
		
		return ret;
	}

	public static boolean checkin(Context context, EnhanceDevice device) {
		boolean ret = false;
		
		try {
			String token = getToken(context);
			
			String serverUrl = PsServerInfo.queryServerUrl(context, "rdcd002");
	
			if (token != null && serverUrl != null) {
				String url = serverUrl + "1.0/checkin?";
				url += "lpsust=" + token;
	
				String msg = MessageBuilder.buildEnhanceMessage(device);
				
				HttpHelper http = new HttpHelper(false);
				HttpResult hresult = http.post(context, url, msg, "text/x-www-form-urlencoded");
				if (hresult.errorCode == 4001) {
					// expired token, get new token and try again
					// at most retry once
					token = DeviceUtility.getServiceToken(context, true);
					
					url = serverUrl + "1.0/checkin?";
					url += "lpsust=" + token;
					
					hresult = http.post(context, url, msg, "text/x-www-form-urlencoded");
				}
				
				// True only when the final attempt, retried or not, returns 200.
				if (hresult.statusCode == 200) {
					return true;
				}
			}
	
		} catch (Exception e) {
			return ret;
		}
		
		return ret;
	}
		

}
