/*
 * Builds the JSON text exchanged during device discovery: offline messages with only a device id;
 * online, request and response messages with a deviceinfo object and a services array; and an
 * enhance message built from an EnhanceDevice. Each is stamped with version 3.7. All but the
 * enhance message also get a messagetype and a sessionid from the current time in milliseconds,
 * stored in the shared static sessionTime. appendDeviceInfo and appendServices write into the
 * caller's open JsonWriter object, so they must run between beginObject and endObject. An
 * IOException is printed, and the text written so far is returned.
 */
package com.lenovo.ms.deviceserver.devicediscovery.json;

import android.text.TextUtils;
import android.util.JsonWriter;

import com.lenovo.ms.base.Service;
import com.lenovo.ms.deviceserver.devicediscovery.Device;
import com.lenovo.ms.deviceserver.devicediscovery.device.EnhanceDevice;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

public class MessageBuilder {
	private static long sessionTime = 0;

	public static String buildOfflineMessage(Device device){
		sessionTime = System.currentTimeMillis();
		StringWriter stringWriter = new StringWriter();
	    JsonWriter jsonWriter = new JsonWriter(stringWriter);
	    try {
	    	jsonWriter.beginObject();
			jsonWriter.name("version").value("3.7");
			jsonWriter.name("messagetype").value("offline");
			jsonWriter.name("sessionid").value(sessionTime);
			jsonWriter.name("deviceid").value(device.deviceId);
			jsonWriter.endObject();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stringWriter.toString();
	}

	public static String buildResponse(Device device,String pid){
		return buildMessage(device,"response",pid);
	}

	private static String buildMessage(Device device,String type, String pid){
		sessionTime = System.currentTimeMillis();
		StringWriter stringWriter = new StringWriter();
	    JsonWriter jsonWriter = new JsonWriter(stringWriter);
	    try {
			jsonWriter.beginObject();
			jsonWriter.name("version").value("3.7");
			jsonWriter.name("messagetype").value(type);
			jsonWriter.name("sessionid").value(sessionTime);
			appendDeviceInfo(jsonWriter,device,null);
			appendServices(jsonWriter,device);
			jsonWriter.endObject();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stringWriter.toString();
	}

	/**
	 * Writes no messagetype or sessionid, and passes the EnhanceDevice pid, so deviceinfo gains a
	 * pid key when it is non-null; because MessageParser.parseMessage reads messagetype with
	 * getString, it returns null for this output.
	 */
	public static String buildEnhanceMessage(EnhanceDevice enhanceDevice){
		StringWriter stringWriter = new StringWriter();
	    JsonWriter jsonWriter = new JsonWriter(stringWriter);
	    try {
	    	jsonWriter.beginObject();
	    	jsonWriter.name("version").value("3.7");
			Device device = enhanceDevice.getDevice();
			appendDeviceInfo(jsonWriter, device, enhanceDevice.getPid());
			appendServices(jsonWriter, device);
			jsonWriter.endObject();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stringWriter.toString();
	}

	private static void appendServices(JsonWriter jsonWriter,Device device){
		List<Service> services = device.getServices();
		if (services.size() > 0) {
			try {
				jsonWriter.name("services");
				jsonWriter.beginArray();
				for (Service service:services) {
					String type = service.getType();
					String url = service.getUrl();
					String appId = service.getAppId();
					// A missing url is built from type and appId, so type device with appId magic
					// gives url device:magic; if either is null or empty, the service is skipped.
					// Unlike MagicMessageBuilder, no appId filter applies and appid is always
					// written.
					if (url == null){
						if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(appId)){
							url = type + ":" + appId;
						}else{
							continue;
						}
					}
					jsonWriter.beginObject();
					jsonWriter.name("type").value(type);
					jsonWriter.name("url").value(url);
					jsonWriter.name("appid").value(appId);
					jsonWriter.endObject();
				}
				jsonWriter.endArray();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static void appendDeviceInfo(JsonWriter jsonWriter,Device device,String pid){
		try {
			jsonWriter.name("deviceinfo");
			jsonWriter.beginObject();
			jsonWriter.name("deviceid").value(device.deviceId);
			jsonWriter.name("alias").value(device.name);
			jsonWriter.name("nettype").value(device.netType.getType() + "");
			jsonWriter.name("status").value(device.status.getStatus());
			jsonWriter.name("devicetype").value(device.deviceType.getType() + "");
			jsonWriter.name("devicemodel").value(device.deviceModel);
			jsonWriter.name("lenovoid").value(device.lenovoId);
			if (device.connectType != Device.ConnectType.CONNECT_UNKNOWN) {
				jsonWriter.name("conntype").value(device.connectType.getNumber() + "");
			}
			// pid is written only when it is non-null, which in this class happens only through
			// buildEnhanceMessage.
			if (pid != null) {
				jsonWriter.name("pid").value(pid);
			}
			jsonWriter.endObject();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String buildOnlineMessage(Device device){
		return buildMessage(device,"online",null);
	}

	public static String buildRequestMessage(Device device){
		return buildMessage(device,"request",null);
	}
}
