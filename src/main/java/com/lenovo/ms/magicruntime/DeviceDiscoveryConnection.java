/*
 * Connects the discovery proxy to the bound discovery service. On connect it stores the interface
 * on the shared proxy, replays queued registrations and listeners, and then notifies the proxy's
 * listeners. On disconnect it clears the interface.
 */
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
		// The interface is stored first, before the replay calls and the notifications that
		// follow.
		proxy.discoveryService = IDeviceDiscovery.Stub.asInterface(service);
		proxy.registerPendingServices();
		proxy.reRegisterListeners();
		if (proxy.connectionListener != null)
			proxy.connectionListener.onConnected();
		if (proxy.serviceCallbacks != null)
			proxy.serviceCallbacks.onDiscoveryReady();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// drop the dead binder until the service reconnects
		proxy.discoveryService = null;
	}
}
