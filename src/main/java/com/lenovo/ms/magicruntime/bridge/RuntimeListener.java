/*
 * Connection callback for DeviceDiscoveryProxy: when the proxy connects, each DeviceListener
 * registered with the owning DeviceServerBridge gets onDevicesRefresh, which carries no device
 * data.
 */
package com.lenovo.ms.magicruntime.bridge;

import com.lenovo.ms.magicruntime.DeviceDiscoveryProxy;
import com.lenovo.ms.magicruntime.api.MagicApi;

import java.util.Iterator;

class RuntimeListener implements DeviceDiscoveryProxy.ConnectionListener {
	final DeviceServerBridge owner;

	RuntimeListener(DeviceServerBridge bridge) {
		this.owner = bridge;
	}

	@Override
	public void onConnected() {
		for (Iterator<MagicApi.DeviceListener> it = owner.deviceListeners.iterator(); it.hasNext();) {
			MagicApi.DeviceListener l = it.next();
			l.onDevicesRefresh();
		}
	}
}
