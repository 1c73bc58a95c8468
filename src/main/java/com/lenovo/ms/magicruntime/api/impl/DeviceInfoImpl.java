/*
 * Mutable DeviceInfo value that MagicApiImpl uses to describe one service entry on a listed
 * device, holding the name, id, address and state as set.
 */
package com.lenovo.ms.magicruntime.api.impl;

import com.lenovo.ms.magicruntime.api.DeviceInfo;
import com.lenovo.ms.magicruntime.api.MagicRuntime.OnlineState;

public class DeviceInfoImpl implements DeviceInfo {

	private String name;
	private String deviceId;
	private String address;
	private OnlineState state;
	private String version;
	private boolean local;

	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public void setState(OnlineState state) {
		this.state = state;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public OnlineState getState() {
		return state;
	}

	/**
	 * The id is stored in deviceId; MagicApiImpl passes a token's server service type here, while
	 * the name gets the client app id.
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

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public boolean isLocal() {
		return local;
	}
}
