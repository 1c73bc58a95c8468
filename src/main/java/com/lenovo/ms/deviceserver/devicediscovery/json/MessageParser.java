/*
 * Turns discovery JSON text back into a DeviceInfo and picks the fields to read by messagetype. A
 * bald message gives a name and contents, an offline message gives a device id, and any other type
 * gives a full Device with services and mac labels. Version checks compare the sender's version as
 * a float against 3.7. A phone or pad that passes this check but sends a service without appid
 * causes the whole message to be dropped.
 */
package com.lenovo.ms.deviceserver.devicediscovery.json;

import com.lenovo.ms.base.Service;
import com.lenovo.ms.log.Logger;
import com.lenovo.ms.deviceserver.devicediscovery.Device;
import com.lenovo.ms.deviceserver.devicediscovery.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageParser {
	private static final Logger logger = Logger.getLogger("MessageParser");
	
	/**
	 * Returns false when the version does not parse as a float or is below 3.7, so 3.6 and abc are
	 * rejected while 3.7 and 4.0 pass.
	 */
	public static boolean isCompatibleVersion(String version){
		float data = 0.0f;
		boolean valid = true;
		try {
			data = Float.parseFloat(version);
			if (data < Float.parseFloat("3.7")) {
				valid = false;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			valid = false;
		}
		return valid;
	}
	
	private static boolean isSupportedDevice(String version, Device.DeviceType deviceType){
		return isCompatibleVersion(version) && 
				(deviceType == Device.DeviceType.DEVICE_PAD ||
					deviceType == Device.DeviceType.DEVICE_PHONE);
	}

	/**
	 * Returns null on any JSONException, such as a missing "version", "messagetype" or required
	 * deviceinfo key. The DeviceInfo field address holds the version.
	 */
	public static DeviceInfo parseMessage(String message){
		try{
			logger.d(message);
			DeviceInfo deviceInfo = new DeviceInfo();
			JSONObject jsonObject = new JSONObject(message);
			String address = jsonObject.getString("version");
			deviceInfo.setAddress(address);
			String msgType = jsonObject.getString("messagetype");
			deviceInfo.setMessageType(msgType);
			if (jsonObject.has("sessionid")) {
				String sessidStr = jsonObject.getString("sessionid");
				// getString turns a numeric sessionid into its text, which parseLong reads back,
				// so a sessionid of 1500 becomes timestamp 1500.
				long time = sessidStr != null ? Long.parseLong(sessidStr) : 0;
				deviceInfo.setTimestamp(time);
			}
			if (msgType.equals("bald")) {
				deviceInfo.setName(jsonObject.getString("srcpid"));
				deviceInfo.setVersion(jsonObject.getString("contents"));
			} else if (msgType.equals("offline")) {
				deviceInfo.setDeviceId(jsonObject.getString("deviceid"));
			} else {
				logger.d("MessageParser.Parse : message = " + message.toString());
				JSONObject deviceInfoObj = jsonObject.getJSONObject("deviceinfo");

				Device device = new Device();
				// deviceid, alias, nettype, status and devicetype are required, because getString
				// throws and the method then returns null; devicemodel, lenovoid, conntype and mac
				// are read only when present.
				String deviceId = deviceInfoObj.getString("deviceid");
				device.deviceId = deviceId;
				deviceInfo.setDeviceId(deviceId);
				device.version = address;
				device.name = deviceInfoObj.getString("alias");
				if (deviceInfoObj.has("devicemodel")) {
					String deviceModel = deviceInfoObj.getString("devicemodel");
					device.deviceModel = deviceModel;
				}
				if (deviceInfoObj.has("lenovoid")) {
					device.lenovoId = deviceInfoObj.getString("lenovoid");
				}
				if (deviceInfoObj.has("conntype")) {
					device.setConnectType(deviceInfoObj.getString("conntype"));
				}
				device.setNetType(deviceInfoObj.getString("nettype"));
				device.setStatus(deviceInfoObj.getString("status"));
				device.setDeviceType(deviceInfoObj.getString("devicetype"));

				// The device version and device type must be set before this loop, because
				// isSupportedDevice reads them to decide whether a missing appid drops the
				// message.
				if (jsonObject.has("services")) {
					JSONArray servicesArray = jsonObject.getJSONArray("services");
					int length = servicesArray.length();
					for (int i = 0; i < length; i++) {
						JSONObject serviceObj = servicesArray.getJSONObject(i);
						String type = serviceObj.getString("type");
						String url = serviceObj.getString("url");
						// Without an appid, the app id defaults to magicshare, or to magic when
						// the type is device; an explicit appid always takes precedence.
						String appId = "magicshare";
						if (type.equals("device"))
							appId = "magic";
						if (serviceObj.has("appid"))
							appId = serviceObj.getString("appid");
						else {
							// a current phone or pad must send an appid; otherwise the whole message is dropped
							if (isSupportedDevice(device.version, device.deviceType)){
								logger.d("[remove CompatibleTvMessage]" + message);
								return null;
							}
						}
						Service service = new Service(appId, type, url);
						device.addService(service);
					}
				}
				
				if (deviceInfoObj.has("mac")) {
					JSONArray macArray = deviceInfoObj.getJSONArray("mac");
					List<String> items = new ArrayList<String>();
					for (int i = 0; i < macArray.length(); i++) {
						items.add(macArray.getString(i));
					}
					device.labels = items;
				}
				deviceInfo.setDevice(device);
			}
			return deviceInfo;
		} catch (JSONException e) {
			logger.e(e.toString());
			logger.d("JSONException:no value for deviceInfo");
		}
		return null;
	}


}
