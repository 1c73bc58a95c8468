package com.lenovo.ms.magicruntime.api;

import com.lenovo.ms.magicruntime.api.MagicRuntime.OnlineState;

/**
 * Entry on a device.
 * 
 */
public interface DeviceInfo {
	
	/**		Return the entry name, i.e. the application id.
	 */
	public String getName();
	
	public void setName(String name);
	
	public void setState(OnlineState state);
	
	public OnlineState getState();
	
	public void setId(String id);
	
	/**		Return the entry id.
	 */
	public String getId();
	
	public void setAddress(String path);
	
	public String getAddress();
	

	/**		Return the version of this entry.
	 */
	public String getVersion();
	
	/**
	 * An entry that also receives item events, each given as the item's path, name and value.
	 */
	public interface ItemListener extends DeviceInfo {

		public void onItemAdded(String path, String name, String value);
		public void onItemRemoved(String path, String name, String value);

	}
	
	/**
	 * An entry with an alias; MagicApiImpl stores the path of a shared feature there, e.g.
	 * "v1/library/".
	 */
	public interface ExtendedDeviceInfo extends DeviceInfo {
		/**		Return the alias of this entry.
		 */
		public String getAlias();

	}

	
	public boolean isLocal();
	
}
