/*
 * Binder stub that SyncRuntimeBridge attaches to its MediaSyncProxy. It forwards each path change
 * as onStateChanged with the data type, and sync completion as onStateReset, to every
 * StateListener in the bridge's vector.
 */
package com.lenovo.ms.magicruntime.bridge;

import android.os.RemoteException;

import com.lenovo.ms.magicruntime.api.MagicApi;
import com.lenovo.ms.sync.ISyncListener;

import java.util.Iterator;

class SyncCallbackStub extends ISyncListener.Stub {
	final SyncRuntimeBridge owner;

	SyncCallbackStub(SyncRuntimeBridge bridge) {
		this.owner = bridge;
	}

	@Override
	public String getStatus() throws RemoteException {
		// The returned string is this stub's toString(), not a sync status.
		return toString();
	}

	@Override
	public void onPathChanged(String dataType) throws RemoteException {
		// Iterates the live vector in registration order without taking a copy.
		for (Iterator<MagicApi.StateListener> it = this.owner.listeners.iterator(); it.hasNext();) {
			MagicApi.StateListener l = it.next();
			l.onStateChanged(dataType);
		}
	}

	@Override
	public void onSyncFinished() throws RemoteException {
		for (Iterator<MagicApi.StateListener> it = this.owner.listeners.iterator(); it.hasNext();) {
			MagicApi.StateListener l = it.next();
			l.onStateReset();
		}
	}
}
