package com.lenovo.ms.magicruntime.api;

import com.lenovo.ms.base.ProgressEntity;

/**
 * Facade to the Runtime services.
 */
public interface MagicApi {
	
	/**
	 * Start and stop notifications, each with no arguments, so a listener learns nothing about
	 * which service changed.
	 */
	public static interface LifecycleListener {
		void onStart();
		void onStop();
	}
	
	/**
	 * Reports a named switch and its new position; on is true when the switch is now turned on.
	 */
	public static interface SwitchListener {
		void onSwitchChanged(String name, boolean on);
	}
	
	/**
	 * Service start and stop on a device: deviceId names the device, and service is the entry that
	 * started or stopped on it.
	 */
	public static interface ServiceListener {
		void onServiceStarted(String deviceId, DeviceInfo service);
		void onServiceStopped(String deviceId, DeviceInfo service);
	}

	public static interface StateListener {
		/**
		 * Notified when the discovery state has changed
		 */
		void onStateChanged(String state);
		
		/**
		 * Takes no state; read the current one with getDiscoveryInfo if a listener needs it.
		 */
		void onStateReset();
	}

	public static interface DeviceListener {
		/**
		 * Notified when a device has been found 
		 */
		void onDeviceFound(MagicDevice device);

		/**
		 * Notified when a device has been lost 
		 */
		void onDeviceLost(MagicDevice device);

		/**
		 * Notified when a device's metadata has changed 
		 */
		void onDeviceChanged(MagicDevice device);

		/**
		 * Notified when a connection has been setup 
		 */
		void onDeviceConnected(MagicDevice device);
		/**
		 * Unlike the other callbacks this carries no device; re-read the list, e.g. with
		 * getDevices, to learn what changed.
		 */
		void onDevicesRefresh();
	}
	/**
	 * Share request events. onShareRemoved gets only the device id, while the other callbacks get
	 * the whole ShareRequest.
	 */
	public static interface DeviceStatusListener {
		void onShareAdded(ShareRequest device);
		void onShareRemoved(String deviceId);
		void onShareUpdated(ShareRequest device);
		void onShareRevoked(ShareRequest device);
	}
	
	/**
	 * Transfer progress for one path on one device; progress counts toward total, so 512 of 2048
	 * means a quarter is done.
	 */
	public static interface ProgressListener {
		void onProgress(String deviceId, String path, long progress, long total);
		void onProgressEntity(String deviceId, String path, ProgressEntity progress);
	}
	
	/**
	 * Start the discovery service
	 */
    void startDiscovery();
    
    /**
     * Stop the discovery service
     */
    void stopDiscovery();

	/**
	 * Shutdown all the Runtime services
	 */
    void shutdown();
    
    /**
     * Start the sync service
     */
    void startSync();
    
    /**
     * Stop the sync service
     */
    void stopSync();

	/**
	 * Add a listener to any service event
	 */
    void addServiceListener(ServiceListener listener);
    
	/**
	 * Remove a listener that has been added as ServiceListener
	 */
    void removeServiceListener(ServiceListener listener);
    
	/**
	 * Add a listener to the discovery state event
	 */
    void addStateListener(StateListener listener);
    
	/**
	 * Remove a listener that has been added as StateListener
	 */
    void removeStateListener(StateListener listener);
    
    void addDeviceListener(DeviceListener callback);
	void removeDeviceListener(DeviceListener callback);
	void addDeviceStatusListener(DeviceStatusListener listener);

  	/**
  	 * Return the state of the discovery service 
  	 */
    String getDiscoveryInfo();

	/**
	 * Enable or disable the discovery service.
	 */
    void setDiscoveryEnabled(boolean enabled);
	
	/**
	 * Retrieve the properties of the local device 
	 */
	MagicDevice getLocalDevice();
	
	/**
	 * Retrieve the properties of a selected device
	 */
    MagicDevice findDevice(String deviceId);

	/**
	 * Retrieve the discovered devices
	 */
    MagicDevice[] getDevices();

	/**
	 * Retrieve the name of a selected device 
	 */
    String getDeviceName(String deviceId);

    /**
     * Creates a token from the local device to the given device for a service; unlike createToken,
     * the local device id is sent along.
     */
    String createPeerToken(String device, DeviceInfo service);
	
	/**
	 * Retrieve the accepted devices for a service 
	 */
    MagicDevice[] listAcceptedDevices(DeviceInfo service);

	/**
	 * Revoke or withdraw the share to/from client devices
	 */
    void revokeShare(String deviceId, DeviceInfo service);

	/**
	 * Retrieve the share requests.
	 */
    ShareRequest[] getShareRequests();
    
	/**
	 * Retrieve the devices sharing a service.
	 */
    MagicDevice[] listSharedDevices(DeviceInfo service);

	/**
	 * Cancel an outgoing (to desktop) or incoming (from client) share request 
	 */
    void cancelRequest(String deviceId, DeviceInfo service);

	/**
	 * Remove a device 
	 */
    void removeDevice(String deviceId);
    
	/**
	 * Return the registered share request
	 */
    ShareRequest findShareRequest(String deviceId);

	/**
	 * Enable or disable sharing of the content library 
	 */
    void setLibraryEnabled(boolean enabled);

	/**
	 * Add a DeviceInfo to this device.
	 * The DeviceInfo will be advertised to remote devices
	 */
    void addDeviceInfo(DeviceInfo service);
    
	/**
	 * Removed a DeviceInfo to this device.
	 */
    void removeDeviceInfo(DeviceInfo service);
	
	/**
	 * Enable or disable a remote device
	 */
    void setDeviceEnabled(
    			String deviceId,
    			boolean enabled);

	/**
	 * Create/generate a token for communicating with a device.
	 */
    String createToken(
				String deviceId,
				DeviceInfo service,
				boolean request);
	
	/**
	 * Verify the token that has been generated by another devices  
	 */
    boolean verifyServiceToken (
				String deviceId,
				String token,
				DeviceInfo service) throws MagicException;

	/**
	 * Create/generate a token for the peer device.
	 * The local device will trust the peer
	 */
    String applyServiceToken (
				String peerDeviceId,
				DeviceInfo service) throws MagicException;

	/**
	 * Generate the token and exchange it with the peer
	 */
    String requestServiceToken(
				String deviceId,
				DeviceInfo service,
				boolean inverseToken);

	/**
	 * Retrieve the name of a selected device for a service.
	 */
    String getPeerDeviceName(String deviceId, DeviceInfo service);

	/**
	 * Retrieve the devices listed for a service.
	 */
	MagicDevice[] listDevices(DeviceInfo service);
	
	/**
	 * Notify the remote device services.
	 */
    void notifyDevice(
				String filePath,
				String targetDeviceId);
	
	/**
	 * Send a command to a remote device.
	 */
    void sendCommand(
				String command,
				String deviceId,
				String[] arguments);
	
	/**
	 * Send an action to a remote device service.
	 */
    void sendAction(
				String action,
				String deviceId,
				DeviceInfo service,
				String uuid,
				int eventId);
	
	/*
	 * Wake up a remote device service
	 */
	void wakeup(String deviceId, DeviceInfo service, String tag);
}
