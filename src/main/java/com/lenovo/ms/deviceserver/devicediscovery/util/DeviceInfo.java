/*
 * Mutable holder for one device message: name, message type, address, timestamp, the Device
 * object, device id and version, each stored by its setter without checks. Address and version can
 * be set but have no getter in this class. Name, message type, device, id and timestamp can be
 * read back.
 */
package com.lenovo.ms.deviceserver.devicediscovery.util;

import com.lenovo.ms.deviceserver.devicediscovery.Device;

public class DeviceInfo {
	private String name;
	private String messageType;
	private String address;
	private long timestamp;
	private Device device;
	private String deviceId;
	private String version;

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public Device getDevice() {
		return device;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
