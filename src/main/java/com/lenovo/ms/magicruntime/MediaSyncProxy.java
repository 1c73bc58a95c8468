/*
 * Wraps the media sync service: bind starts an auto-creating binding, and MediaSyncConnection
 * fills in syncService. The other calls forward to that service only while both the connection and
 * syncService are set. Before the connection or after release those calls do nothing and
 * getSyncInfo returns null. Remote errors are printed and swallowed.
 */
package com.lenovo.ms.magicruntime;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;

import com.lenovo.ms.magicruntime.api.MagicRuntime.RuntimeListener;
import com.lenovo.ms.sync.IMediaSync;
import com.lenovo.ms.sync.ISyncListener;

import java.util.Vector;

public class MediaSyncProxy {
	private String packageName = null;
	private Context context = null;

	RuntimeListener listener;
	IMediaSync syncService = null;
	private ServiceConnection connection = new MediaSyncConnection(this);
	/**
	 * True from bind until unbind, so unbind only calls unbindService for a binding this proxy
	 * made.
	 */
	private boolean bound = false;

	// Listeners registered with the connected sync service.
	private Vector<ISyncListener> pendingItems;

	public MediaSyncProxy(Context context, String packageName,
			RuntimeListener listener) {
		this.packageName = packageName;
		this.context = context;
		this.listener = listener;
		pendingItems = new Vector<ISyncListener>();
	}

	/**
	 * Nulls the connection and context without unbinding; since unbind needs both, call unbind
	 * before release.
	 */
	public void release() {
		pendingItems.removeAllElements();
		listener = null;
		connection = null;
		context = null;
	}

	public void addItem(ISyncListener item) {
		// An item offered while disconnected is not stored, and it goes into pendingItems only
		// after the remote registration succeeds.
		if (connection != null && syncService != null) {
			try {
				syncService.registerListener(item);
				pendingItems.addElement(item);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void setSyncEnabled(boolean enabled) {
		if (connection != null && syncService != null) {
			try {
				// The enabled flag is passed straight through as the service's wifi-only setting.
				syncService.setWifiOnly(enabled);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void bind() {
		if (context != null) {
			Intent i = new Intent("com.lenovo.ms.sync.MEDIASYNCSERVICE");
			i.setPackage(packageName);
			context.bindService(i, connection, Context.BIND_AUTO_CREATE);
			bound = true;
		}
	}

	public void removeItem(ISyncListener item) {
		if (connection != null && syncService != null) {
			try {
				syncService.unregisterListener(item);
				pendingItems.removeElement(item);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void unbind() {
		if (connection != null && bound && context != null) {
			context.unbindService(connection);
			bound = false;
			syncService = null;
		}
	}

	public String getSyncInfo() {
		String info = null;
		if (connection != null && syncService != null) {
			try {
				info = syncService.getSharePath();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return info;
	}

}
