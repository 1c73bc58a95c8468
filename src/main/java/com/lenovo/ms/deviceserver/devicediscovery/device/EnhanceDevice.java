/*
 * Parcelable holder that pairs a Device with the string fields pid, token, tag and sid, two flags
 * and a timestamp, so the whole set can pass through a Parcel. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order. CREATOR, through
 * EnhanceDeviceCreator, calls that constructor when Android unparcels an instance.
 */
package com.lenovo.ms.deviceserver.devicediscovery.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.lenovo.ms.deviceserver.devicediscovery.Device;

public class EnhanceDevice implements Parcelable{
	private Device device;
	private String pid;
	private String token;
	private String tag;
	private String sid;
	private boolean active;
	private boolean ready;
	private long timestamp;

	/**
	 * Starts with an empty Device and both flags false; the string fields stay null until they are
	 * set.
	 */
	public EnhanceDevice() {
		device = new Device();
		timestamp = 0;
		active = false;
		ready = false;
	}

	public EnhanceDevice(Parcel sourceUse) {
		device = sourceUse.readParcelable(Device.class.getClassLoader());
		pid = sourceUse.readString();
		token = sourceUse.readString();
		tag = sourceUse.readString();
		sid = sourceUse.readString();
		timestamp = sourceUse.readLong();
		// Booleans travel as ints, 1 for true and 0 for false, matching the writeInt calls in
		// writeToParcel.
		active = sourceUse.readInt() != 0;
		ready = sourceUse.readInt() != 0;
	}

	public void setDevice(Device device) {
		this.device = device;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public Device getDevice() {
		return device;
	}

	public String getPid() {
		return pid;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isReady() {
		return ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(device, flags);
		dest.writeString(pid);
		dest.writeString(token);
		dest.writeString(tag);
		dest.writeString(sid);
		dest.writeLong(timestamp);
		dest.writeInt(active?1:0);
		dest.writeInt(ready?1:0);
	}
	
	public static final Parcelable.Creator<EnhanceDevice> CREATOR = new EnhanceDeviceCreator();

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
