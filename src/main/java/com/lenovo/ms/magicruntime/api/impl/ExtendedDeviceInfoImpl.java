/*
 * DeviceInfo with an alias, built by MagicApiImpl.createEntry to advertise a shared feature of the
 * local application.
 */
package com.lenovo.ms.magicruntime.api.impl;

import com.lenovo.ms.magicruntime.api.DeviceInfo.ExtendedDeviceInfo;
import com.lenovo.ms.magicruntime.api.MagicRuntime.OnlineState;

public class ExtendedDeviceInfoImpl implements ExtendedDeviceInfo {

	private String name;
	private String deviceId;
	private String address;
	private String alias;
	private OnlineState state;
	private boolean local;
	private String version;
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public void setState(OnlineState state) {
		this.state = state;
	}

	@Override
	public OnlineState getState() {
		return state;
	}

	/**
	 * Stores into deviceId; createEntry passes a feature id such as "content" here, not a device
	 * id.
	 */
	@Override
	public void setId(String path) {
		this.deviceId = path;
	}

	@Override
	public String getId() {
		return deviceId;
	}
	
	@Override
	public void setAddress(String address) {
		this.address = address;
	}
	
	@Override
	public String getAddress() {
		return address;
	}
	
	/**
	 * createEntry sets this to a path, for example "v1/library/" for the content library entry
	 * whose id is "content".
	 */
	public void setAlias(String alias) {
		this.alias = alias;
	}
	

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public boolean isLocal() {
		return local;
	}

	@Override
	public String getAlias() {
		return alias;
	}
}
