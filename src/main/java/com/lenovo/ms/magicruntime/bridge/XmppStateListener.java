/*
 * Binder stub for the server connection state. It logs each transition, then tells every
 * LifecycleListener in the owning DeviceServerBridge's xmppListeners vector onStart when the
 * connection comes up and onStop when it drops. getId returns the stub's toString().
 */
package com.lenovo.ms.magicruntime.bridge;

import android.os.RemoteException;

import com.lenovo.ms.deviceserver.devicediscovery.XmppListener;
import com.lenovo.ms.magicruntime.api.MagicApi;

import java.util.Iterator;

class XmppStateListener extends XmppListener.Stub {
	final DeviceServerBridge owner;

	XmppStateListener(DeviceServerBridge bridge) {
		this.owner = bridge;
	}

	@Override
	public String getId() throws RemoteException {
		return toString();
	}

	@Override
	public void onConnected() {
		DeviceServerBridge.logger.i("onXmppLoginReady");
		// Iterates the live vector in registration order without copying it.
		for (Iterator<MagicApi.LifecycleListener> it = this.owner.xmppListeners.iterator(); it
				.hasNext();) {
			MagicApi.LifecycleListener l = it.next();
			l.onStart();
		}
	}

	@Override
	public void onDisconnected() {
		DeviceServerBridge.logger.i("onXmppDisconnect");
		for (Iterator<MagicApi.LifecycleListener> it = this.owner.xmppListeners.iterator(); it
				.hasNext();) {
			MagicApi.LifecycleListener l = it.next();
			l.onStop();
		}
	}
}
