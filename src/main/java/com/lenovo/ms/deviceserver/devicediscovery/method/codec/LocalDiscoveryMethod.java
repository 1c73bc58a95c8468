/*
 * Adapts the shared XmppBridge to DiscoveryMethod: start initializes it, restart reruns discovery,
 * offline stops it, online refreshes devices, and reconnect does nothing.
 */
package com.lenovo.ms.deviceserver.devicediscovery.method.codec;

import android.content.Context;

import com.lenovo.ms.deviceserver.devicediscovery.method.DiscoveryMethod;

public class LocalDiscoveryMethod implements DiscoveryMethod {

	private XmppBridge delegate;

	private Context context;

	public LocalDiscoveryMethod(Context context) {
		super();
		this.context = context;
		delegate = XmppBridge.getInstance();
	}

	@Override
	public void start() {
		delegate.init(context);
	}

	@Override
	public void restart() {
		delegate.startDiscovery();
	}

	@Override
	public void stop() {
		delegate.stop();
	}

	@Override
	public boolean isRunning() {
		// Running means the bridge reports ready, which the manager checks before stopping or
		// restarting.
		return delegate.isReady();
	}

	@Override
	public void goOffline() {
		delegate.stop();
	}

	@Override
	public void goOnline() {
		delegate.refreshDevices();
	}

	@Override
	public void reconnect() {
	}

}
