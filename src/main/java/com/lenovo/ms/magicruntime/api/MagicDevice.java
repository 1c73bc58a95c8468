/*
 * Plain data holder for one device: the setters and getters store and return fields with no
 * checks, so any field may be null until a caller sets it. MagicApiImpl builds these when it lists
 * devices. For token-based lists it fills only the id, the name and a single DeviceInfo entry.
 */
package com.lenovo.ms.magicruntime.api;

import com.lenovo.ms.magicruntime.api.MagicRuntime.OnlineState;

public class MagicDevice {
	/**
	 * Each type carries a fixed int code, and UNKNOWN uses 9.
	 */
	public static enum DeviceType {
		PC(0),
		PHONE(1),
		PAD(2),
		TV(3),
		UNKNOWN(9)
		;
		
		private int value;
		
		DeviceType(int value) {
			this.value = value;
		}
	}
	
	public static enum ConnectionType {
		NONE(0),
		CLOUD(1),
		INTRANET(2),
		CABLE(4)
		;
		
		private int value;
		
		ConnectionType(int value) {
			this.value = value;
		}
	}
	
	private String deviceId;
	private DeviceType type;
	private String name;
	private String address;
	private OnlineState state;
	private ConnectionType connection;
	private String groupId;
	private String ownerId;
	private String[] tags;
	private DeviceInfo[] infos;
	private String deviceModel;

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setType(DeviceType type) {
		this.type = type;
	}

	public void setConnection(ConnectionType connection) {
		this.connection = connection;
	}

	public void setState(OnlineState state) {
		this.state = state;
	}

	public void setDeviceId(String id) {
		this.deviceId = id;
	}

	public void setInfos(DeviceInfo[] infos) {
		this.infos = infos;
	}

	public void setTags(String[] tags) {
		this.tags = tags;
	}

	public DeviceType getType() {
		return type;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public void setAddress(String address) {
		this.address = address;
	}
	
	public String getAddress() {
		return address;
	}
	
  	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
  	
	public OnlineState getState() {
		return state;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}
  	
  	public ConnectionType getConnection() {
		return connection;
	}
  	
  	public String getGroupId() {
		return groupId;
	}

  	public DeviceInfo[] getInfos() {
		return infos;
	}

	public String getOwnerId() {
		return ownerId;
	}
	
	/**
	 * Only the id and name are printed, for example "deviceid:42,devicename:Tablet", and a null
	 * field prints as "null". MagicApiImpl.getDevices joins these strings into its log line.
	 */
	@Override
	public String toString() {
		return new StringBuilder()
				.append("deviceid:")
				.append(deviceId)
				.append(",devicename:")
				.append(name)
				.toString();
	}
	
}
