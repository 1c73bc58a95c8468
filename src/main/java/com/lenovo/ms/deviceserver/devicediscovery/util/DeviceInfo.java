package com.lenovo.ms.deviceserver.devicediscovery.util;

import com.lenovo.ms.deviceserver.devicediscovery.Device;

/**
 * Plain value holder. Setters store what they are given with no checks, and null is allowed.
 */
public class DeviceInfo {
	private String name;
	private String model;
	private String address;
	private long timestamp;
	private Device device;
	private String type;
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

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public Device getDevice() {
		return device;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
