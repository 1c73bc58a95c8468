/*
 * Builds JSON strings for discovery messages. An offline message holds only the device id, while
 * online, request and response messages hold a deviceinfo object and a filtered services array.
 * Every message carries version 3.7, the lowest version MessageParser.isCompatibleVersion accepts,
 * and a sessionid taken from the current time in milliseconds. The static sessionTime field is
 * shared and overwritten on each build. An IOException from JsonWriter is printed, and the text
 * written so far is returned.
 */
package com.lenovo.ms.deviceserver.devicediscovery.json;

import android.util.JsonWriter;

import com.lenovo.ms.base.Service;
import com.lenovo.ms.deviceserver.devicediscovery.Device;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

public class MagicMessageBuilder {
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
	 * The services key is written only when the list is not empty; if every entry is filtered out,
	 * an empty array is written instead.
	 */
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
					if (url == null)
						continue;
					if (appId == null)
						continue;
					// Only services with a url and an appId of magicshare or magic are sent, and
					// only their type and url; for example, type device, url x, appId magic is
					// emitted, while the same service with appId other is skipped.
					if (!(appId.equals("magicshare") || appId.equals("magic")))
						continue;
					
					jsonWriter.beginObject();
					jsonWriter.name("type").value(type);
					jsonWriter.name("url").value(url);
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
			// Net type and device type are written as strings by appending an empty string, and
			// conntype is added only when the connect type is not CONNECT_UNKNOWN.
			jsonWriter.name("nettype").value(device.netType.getType() + "");
			jsonWriter.name("status").value(device.status.getStatus());
			jsonWriter.name("devicetype").value(device.deviceType.getType() + "");
			jsonWriter.name("devicemodel").value(device.deviceModel);
			jsonWriter.name("lenovoid").value(device.lenovoId);
			if (device.connectType != Device.ConnectType.CONNECT_UNKNOWN) {
				jsonWriter.name("conntype").value(device.connectType.getNumber() + "");
			}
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
