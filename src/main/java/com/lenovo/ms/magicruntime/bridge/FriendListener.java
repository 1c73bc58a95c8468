/*
 * Binder stub that relays friend events from device discovery to the DeviceStatusListeners of the
 * owning DeviceServerBridge, converting each Friend with toMagicContact. Added, removed and
 * updated friends map to onShareAdded, onShareRevoked and onShareUpdated. A deletion arrives as a
 * bare id and goes to onShareRemoved without conversion. Each callback walks a snapshot copy of
 * the vector.
 */
package com.lenovo.ms.magicruntime.bridge;

import android.os.RemoteException;

import com.lenovo.ms.deviceserver.devicediscovery.Friend;
import com.lenovo.ms.magicruntime.api.MagicApi;
import com.lenovo.ms.magicruntime.api.ShareRequest;

import java.util.ArrayList;
import java.util.Iterator;

class FriendListener extends com.lenovo.ms.deviceserver.devicediscovery.FriendListener.Stub {
	final DeviceServerBridge owner;

	FriendListener(DeviceServerBridge bridge) {
		this.owner = bridge;
	}

	@Override
	public String getId() throws RemoteException {
		return toString();
	}

	@Override
	public void onFriendAdded(Friend info) throws RemoteException {
		// Converted once per event, so every listener receives the same ShareRequest instance.
		ShareRequest amazingapi = info.toMagicContact();
		// Copying into an ArrayList means a listener that adds or removes listeners inside its
		// callback does not disturb this loop; listeners added meanwhile only see later events.
		for (Iterator<MagicApi.DeviceStatusListener> it = new ArrayList<MagicApi.DeviceStatusListener>(
				owner.friendListeners).iterator(); it.hasNext();) {
			MagicApi.DeviceStatusListener l = it.next();
			l.onShareAdded(amazingapi);
		}
	}

	@Override
	public void onFriendDeleted(String id) throws RemoteException {
		for (Iterator<MagicApi.DeviceStatusListener> it = new ArrayList<MagicApi.DeviceStatusListener>(
				owner.friendListeners).iterator(); it.hasNext();) {
			MagicApi.DeviceStatusListener l = it.next();
			// Deletions carry only the id, so listeners get no ShareRequest here.
			l.onShareRemoved(id);
		}
	}

	@Override
	public void onFriendRemoved(Friend info) throws RemoteException {
		ShareRequest amazingapi = info.toMagicContact();
		for (Iterator<MagicApi.DeviceStatusListener> it = new ArrayList<MagicApi.DeviceStatusListener>(
				owner.friendListeners).iterator(); it.hasNext();) {
			MagicApi.DeviceStatusListener l = it.next();
			l.onShareRevoked(amazingapi);
		}
	}

	@Override
	public void onFriendUpdated(Friend info) throws RemoteException {
		ShareRequest amazingapi = info.toMagicContact();
		for (Iterator<MagicApi.DeviceStatusListener> it = new ArrayList<MagicApi.DeviceStatusListener>(
				owner.friendListeners).iterator(); it.hasNext();) {
			MagicApi.DeviceStatusListener l = it.next();
			l.onShareUpdated(amazingapi);
		}
	}
}
