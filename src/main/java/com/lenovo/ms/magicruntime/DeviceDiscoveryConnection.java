package com.lenovo.ms.magicruntime;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lenovo.ms.deviceserver.devicediscovery.IDeviceDiscovery;

class DeviceDiscoveryConnection implements ServiceConnection {
	final DeviceDiscoveryProxy proxy;

	DeviceDiscoveryConnection(DeviceDiscoveryProxy proxy) {
		this.proxy = proxy;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		proxy.service = IDeviceDiscovery.Stub.asInterface(service);
		proxy.registerCallbacks();
		proxy.registerListeners();
		if (proxy.scanCallback != null)
			proxy.scanCallback.onConnected();
		if (proxy.statusCallback != null)
			proxy.statusCallback.onConnected();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// do nothing
	}
}
