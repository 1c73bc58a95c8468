/*
 * Turns a JSON document holding a "devicelist" array into EnhanceDevice objects and appends them
 * to a list the caller supplies. For each entry, its "deviceinfo" object gives the required pid,
 * alias, nettype, deviceid and devicetype strings along with optional version, model, connection,
 * status and MAC fields. Its optional "services" array becomes Service entries on the wrapped
 * Device. Any JSONException stops parsing, and the method returns false instead of throwing.
 */
package com.lenovo.ms.deviceserver.devicediscovery.json;

import com.lenovo.ms.base.Service;
import com.lenovo.ms.deviceserver.devicediscovery.Device;
import com.lenovo.ms.deviceserver.devicediscovery.device.EnhanceDevice;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceListParser {

	/**
	 * The list is appended to, never cleared. If an entry fails partway, devices from earlier
	 * entries stay in the list while false is returned, and the failing entry is not added, since
	 * the add happens only at the end of each iteration.
	 */
	public static boolean parseDeviceList(String jsonContent, List<EnhanceDevice> deviceList) {

		try {
			JSONObject json = new JSONObject(jsonContent);
			JSONArray array = json.getJSONArray("devicelist");

			final int length = array.length();
			for (int i = 0; i < length; i++) {
				EnhanceDevice serviceDevice = new EnhanceDevice();

				JSONObject deviceJSON = array.getJSONObject(i);
				JSONObject deviceInfo = deviceJSON.getJSONObject("deviceinfo");
				String pid = deviceInfo.getString("pid");
				serviceDevice.setPid(pid);
				// A missing version key falls back to "1.0", whereas a missing alias, nettype,
				// deviceid or devicetype throws and fails the whole parse.
				String version = "1.0";
				if (deviceInfo.has("version")) {
					version = deviceInfo.getString("version");
				}
				serviceDevice.getDevice().version = version;
				String alias = deviceInfo.getString("alias");
				serviceDevice.getDevice().name = alias;

				String netType = deviceInfo.getString("nettype");
				serviceDevice.getDevice().setNetType(netType);
				String deviceId = deviceInfo.getString("deviceid");
				serviceDevice.getDevice().deviceId = deviceId;
				String devicetype = deviceInfo.getString("devicetype");
				serviceDevice.getDevice().setDeviceType(devicetype);

				if (deviceInfo.has("devicemodel")) {
					String dm = deviceInfo.getString("devicemodel");
					serviceDevice.getDevice().deviceModel = dm;
				}

				if (deviceInfo.has("lenovoid")) {
					String lenovoId = deviceInfo.getString("lenovoid");
					serviceDevice.getDevice().lenovoId = lenovoId;
				}
				if (deviceInfo.has("conntype")) {
					String connType = deviceInfo.getString("conntype");
					serviceDevice.getDevice().setConnectType(connType);
				}
				// An entry with no status key is recorded as "Offline".
				if (deviceInfo.has("status")) {
					String status = deviceInfo.getString("status");
					serviceDevice.getDevice().setStatus(status);
				} else {
					serviceDevice.getDevice().setStatus("Offline");
				}
				serviceDevice.getDevice().connectType = Device.ConnectType.CONNECT_UNKNOWN;

				// Every service object must carry type, url and appid; one missing key throws and
				// fails the whole parse, not just that service.
				if (deviceJSON.has("services")) {
					JSONArray servicesList = deviceJSON.getJSONArray("services");
					final int serviceLength = servicesList.length();
					for (int j = 0; j < serviceLength; j++) {
						JSONObject serviceJSONObject = servicesList.getJSONObject(j);

						String serviceType = serviceJSONObject.getString("type");
						String serviceUrl = serviceJSONObject.getString("url");
						String serviceAppid = serviceJSONObject.getString("appid");

						Service service = new Service(serviceAppid, serviceType, serviceUrl);
						serviceDevice.getDevice().addService(service);
					}
				}

				// Each MAC string in the optional array is appended to the device's labels in
				// array order, with no check for duplicates.
				if (deviceInfo.has("mac")) {
					JSONArray macList = deviceInfo.getJSONArray("mac");
					final int macLength = macList.length();
					for (int j = 0; j < macLength; j++) {
						String mac = macList.getString(j);
						serviceDevice.getDevice().labels.add(mac);
					}
				}

				deviceList.add(serviceDevice);
			}

			return true;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Reached only after a JSONException, so the result is false.
		return false;

	}
}
