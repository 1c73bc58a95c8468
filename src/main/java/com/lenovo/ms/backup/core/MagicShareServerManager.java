/*
 * Lazily created singleton around one MagicApi that reference-counts two things on it.
 * startServer, and getServer when the API already exists, raise startCounter. stopServer lowers
 * it, and shuts the API down and drops it when the count reaches zero. startWebService and
 * stopWebService keep webServiceCounter: the library is enabled on the first start and disabled on
 * the last stop. Most forwarding calls return null or false while no API exists, but getDevice and
 * getLocalDevice create it through getServer. getPcDevices uses isPcDeviceAvailable to narrow the
 * runtime's devices to reachable PCs of the logged-in user that offer homesync.
 */
package com.lenovo.ms.backup.core;

import android.util.Log;

import com.lenovo.lsf.account.PsAuthenServiceL;
import com.lenovo.ms.magicruntime.api.DeviceInfo;
import com.lenovo.ms.magicruntime.api.MagicApi;
import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.magicruntime.api.MagicException;
import com.lenovo.ms.magicruntime.api.MagicRuntime;

import java.util.ArrayList;
import java.util.List;

/**
 * Manager class to implement all MagicShare server functions.
 * 
 */
public class MagicShareServerManager {
	private static MagicShareServerManager instance = null;
	private MagicApi magicShareServer = null;
	/**
	 * Outstanding server starts; the API is only shut down when this drops back to zero.
	 */
	private int startCounter = 0;
	/**
	 * Outstanding web-service starts; the library is enabled while this is above zero.
	 */
	private int webServiceCounter = 0;

	private MagicShareServerManager() {
	}
	
	// Get MagicShare server instance
	public static synchronized MagicShareServerManager getInstance() {
		// The class-level lock makes concurrent first calls share a single instance.
		if (instance == null) {
			Log.i("MagicShareServerManager", "new MagicShareServerManager");
			instance = new MagicShareServerManager();
		}

		return instance;
	}

	/**
	 * Creates the API through getServer when none exists yet, instead of returning null like the
	 * forwarding methods.
	 */
	public MagicDevice getDevice(String token) {
		if (magicShareServer == null) {
			magicShareServer = MagicShareServerManager.getInstance().getServer();
		}
		return magicShareServer.findDevice(token);
	}
	
	/**
	 * Returns null until startServer or getServer has created the API. After that it asks the API
	 * for a peer token for the target device.
	 */
	public String sendRequest(String targetDeviceId,
			DeviceInfo accessServiceDescriptor) {
		if (magicShareServer == null) {
			return null;
		}
		return magicShareServer.createPeerToken(targetDeviceId, accessServiceDescriptor);
	}
	
	public String sendRequestWithOption(String targetDeviceId,
			DeviceInfo accessServiceDescriptor, boolean needTicket) {
		if (magicShareServer == null) {
			return null;
		}
		return magicShareServer.requestServiceToken(targetDeviceId, accessServiceDescriptor, needTicket);
	}
	
	public void registerListener(MagicApi.DeviceListener listener) {
		if (magicShareServer != null) {
			magicShareServer.addDeviceListener(listener);
		}
	}

	public boolean isPcDeviceAvailable(MagicDevice onlineDevice) {
		try{
			Log.d("MagicShareServerManager","MagicShareServerManager remote device : onlineDevice.getDeviceType() = " + onlineDevice.getType());
			Log.d("MagicShareServerManager","MagicShareServerManager remote device : onlineDevice.getDeviceStatus() = " + onlineDevice.getState());
			Log.d("MagicShareServerManager","MagicShareServerManager remote device : onlineDevice.getConnectType() = " + onlineDevice.getConnection());
			// The checks run in order and the first failing one returns false: type must be PC,
			// state ONLINE, and the connection neither NONE nor CABLE.
			if (onlineDevice.getType() != MagicDevice.DeviceType.PC) {
				return false;
			}

			if (onlineDevice.getState() != MagicRuntime.OnlineState.ONLINE) {
				return false;
			}
			if (onlineDevice.getConnection() == MagicDevice.ConnectionType.NONE || onlineDevice.getConnection() == MagicDevice.ConnectionType.CABLE) {
				return false;
			}
			// For cloud links the owner id is compared as text with 3.6, ignoring case: 4.0 passes
			// and 3.5 fails.
			if (onlineDevice.getConnection() == MagicDevice.ConnectionType.CLOUD) {
				String version = onlineDevice.getOwnerId();
				Log.d("MagicShareServerManager","protocol version : " + version);
				if(version.compareToIgnoreCase("3.6") < 0){
					return false;
				}
			}
			// PSLogin
			String userID = PsAuthenServiceL.getUserName(AppConstant.getContext());
			Log.d("MagicShareServerManager","MagicShareServerManager : [local device ussName : " + userID + " ]  , {[remote device ussName : " + onlineDevice.getGroupId() + "]" + " ,[remote DeviceName : " + onlineDevice.getName() + "]}");
			if (userID == null) {
				return false;
			}
			if (!userID.equals(onlineDevice.getGroupId())) {
				return false;
			}

			// home share server
			DeviceInfo[] homeShareDescriptors = onlineDevice.getInfos();
			for (DeviceInfo descriptor : homeShareDescriptors) {
				if (descriptor == null) {
					continue;
				}
				Log.i("MagicShareServerManager", "homesync.equals(targetService.getServiceType()) : " + descriptor.getId());
				if ("homesync".equals(descriptor.getId())) {
					return true;
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		return false;
	}
	
	public boolean sendMessage(String targetDeviceId, String key,
			DeviceInfo descriptor) throws MagicException {
		if (magicShareServer == null) {
			return false;
		}
		return magicShareServer.verifyServiceToken(targetDeviceId, key, descriptor);
	}

	public String requestResponse(String key, DeviceInfo descriptor)
			throws MagicException {
		if (magicShareServer == null) {
			return null;
		}
		return magicShareServer.applyServiceToken(key, descriptor);
	}

	/**
	 * Only the first start does real work. It polls AppConstant's context every 100 ms, creates
	 * the API if needed and then waits one second. wait releases this object's lock, so other
	 * synchronized calls can run during these pauses.
	 */
	public synchronized void startServer() {
		if(0 == startCounter) {
			while (AppConstant.getContext() == null) {
				try {
					wait(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Log.i("MagicShareServerManager", "real start");
			if (magicShareServer == null) {
				magicShareServer = MagicRuntime.getInstance().createApi(AppConstant.getContext(), "magicbackup","appSignature","magicbackup");
			}
			try {
				Log.i("MagicShareServerManager", "sleep 1000");
				wait(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// The count rises only if an API exists. If creation produced nothing, the count is reset
		// to 0, so the next call again acts as a first start.
		if (magicShareServer != null) {
			startCounter++;
		}else {
			startCounter = 0;
		}
		Log.i("MagicShareServerManager", "startMagicShareServer, counter is " + startCounter);
	}

	public void unregisterListener(MagicApi.DeviceListener listener) {
		if (magicShareServer != null) {
			magicShareServer.removeDeviceListener(listener);
		}
	}

	/**
	 * Returns the shared API, creating it if absent. When the API already exists, the call counts
	 * as one more start; a fresh creation sets the count to 0.
	 */
	public synchronized MagicApi getServer() {
		if (magicShareServer != null) {
			startCounter++;
		}else {
			magicShareServer = MagicRuntime.getInstance().createApi(AppConstant.getContext(), "magicbackup","appSignature","magicbackup");
			startCounter = 0;
		}
		return magicShareServer;
	}

	/**
	 * Example: after two starts, the first stop leaves 1 and does nothing else. The second reaches
	 * 0, disables the library, clears the web-service count, shuts the API down and nulls it. A
	 * stop with no starts goes to -1 and is clamped to 0 without a shutdown.
	 */
	public synchronized void stopServer() {
		Log.i("MagicShareServerManager", "before shutdownMagicShareServer, counter is " + startCounter);
		startCounter--;
		if ((0 == startCounter)) {
			Log.i("MagicShareServerManager", "real stopMagicShareServer");
			startCounter = 0;
			if(magicShareServer != null) {
				webServiceCounter = 0;
				magicShareServer.setLibraryEnabled(false);
			}
			if(magicShareServer != null) {
				magicShareServer.shutdown();
				magicShareServer = null;
			}
		}else if (startCounter < 0) {
			startCounter = 0;
		}
		Log.i("MagicShareServerManager", "shutdownMagicShareServer, counter is " + startCounter);
	}
	
	/**
	 * With no API the count is forced to 0 and nothing is enabled. Otherwise the library is
	 * enabled only on the step from 0 to 1.
	 */
	public synchronized void startWebService() {
		if (magicShareServer == null) {
			webServiceCounter = 0;
		}else {
			if (0 == webServiceCounter) {
				magicShareServer.setLibraryEnabled(true);
				Log.i("MagicShareServerManager", "real startWebService");
			}
			webServiceCounter++;
			Log.i("MagicShareServerManager", "startWebService, webServiceCounter is " + webServiceCounter);
		}
	}
	
	/**
	 * Disables the library when the count falls to 0. Extra stops are clamped at 0 without
	 * touching the library.
	 */
	public void stopWebService() {
		Log.i("MagicShareServerManager", "before stopWebService, webServiceCounter is " + webServiceCounter);
		webServiceCounter--;
		if (0 == webServiceCounter) {
			if (magicShareServer != null) {
				magicShareServer.setLibraryEnabled(false);
			}
			Log.i("MagicShareServerManager", "real stopWebService");
			webServiceCounter = 0;
		}else if (webServiceCounter < 0) {
			webServiceCounter = 0;
		}
		Log.i("MagicShareServerManager", "stopWebService, webServiceCounter is " + webServiceCounter);
	}

	public MagicDevice getLocalDevice() {
		if (magicShareServer == null) {
			magicShareServer = MagicShareServerManager.getInstance().getServer();
		}
		return magicShareServer.getLocalDevice();
	}
	
	/**
	 * Returns an empty list when no API exists, when reading the local device or device list
	 * throws a NullPointerException, or when the local device is not ONLINE. Otherwise it keeps
	 * each device isPcDeviceAvailable accepts, in the runtime's order.
	 */
	public List<MagicDevice> getPcDevices() {
		List<MagicDevice> pcDevices = new ArrayList<MagicDevice>();
		if (magicShareServer == null) {
			return pcDevices;
		}
		
		MagicDevice localDevice;
		MagicDevice[] devices;
		try {
			localDevice = MagicShareServerManager.getInstance().getLocalDevice();
			devices = magicShareServer.getDevices();
		}catch(NullPointerException nullPointerException) {	
			return pcDevices;
		}
		Log.i("MagicShareServerManager", "devices is"+(devices == null ? 0 : devices.length));
		if (localDevice != null && localDevice.getState() == MagicRuntime.OnlineState.ONLINE) {
			if (devices != null) {
				for (int i = 0; i < devices.length; i++) {
					Log.i("MagicShareServerManager"," MagicShareServerManager find all device name : " + devices[i].getName());
					if (isPcDeviceAvailable(devices[i])) {
						Log.i("MagicShareServerManager", "add pc device " + devices[i].getName());
						pcDevices.add(devices[i]);
					}
				}
			}
		}
		
		return pcDevices;
	}

	
}
