/*
 * Owns a MediaSyncProxy and one SyncCallbackStub, and exposes sync control and StateListener
 * registration. Construction does not bind: start() binds and stop() unbinds. The stub is attached
 * to the proxy only while at least one listener is registered. close() detaches the stub, unbinds,
 * releases and nulls the proxy. After that, proxy calls are skipped and getState returns an empty
 * string.
 */
package com.lenovo.ms.magicruntime.bridge;

import android.content.Context;

import com.lenovo.ms.magicruntime.MediaSyncProxy;
import com.lenovo.ms.magicruntime.api.MagicApi;
import com.lenovo.ms.magicruntime.api.MagicRuntime;
import com.lenovo.ms.sync.ISyncListener;

import java.util.Vector;

public class SyncRuntimeBridge {
	Vector<MagicApi.StateListener> listeners;
	ISyncListener syncCallback;
	private MediaSyncProxy runtime;
	
	public SyncRuntimeBridge(Context context, String packageName,MagicRuntime.RuntimeListener l) {
		this.syncCallback = new SyncCallbackStub(this);
		this.runtime = new MediaSyncProxy(context,packageName,l);
		this.listeners = new Vector<MagicApi.StateListener>();
	}
	
	public void close() {
		if (this.runtime != null) {
			// The stub is removed only while listeners exist, because removeListener already
			// detached it when the count reached zero.
			if (this.listeners.size() > 0) {
				this.runtime.removeItem(this.syncCallback);
				this.listeners.clear();
			}
			this.runtime.unbind();
			this.runtime.release();
			this.syncCallback = null;
			this.runtime = null;
		}
	}
	
	public void addListener(MagicApi.StateListener l) {
		// Attaches on the 0-to-1 transition; after close the listener is still stored, but nothing
		// is attached.
		if (this.listeners.size() == 0 && this.runtime != null) {
			this.runtime.addItem(this.syncCallback);
		}
		this.listeners.addElement(l);
	}
	
	public void setEnabled(boolean enabled) {
		if (this.runtime != null) {
			this.runtime.setSyncEnabled(enabled);
		}
	}
	
	public void start() {
		if (this.runtime != null) {
			this.runtime.bind();
		}
	}
	
	public void removeListener(MagicApi.StateListener l) {
		this.listeners.removeElement(l);
		if (this.listeners.size() == 0 && this.runtime != null) {
			this.runtime.removeItem(this.syncCallback);
		}
	}
	
	public void stop() {
		if (this.runtime != null) {
			this.runtime.unbind();
		}
	}
	
	public String getState() {
		// Gives an empty string once close() has nulled the proxy.
		return this.runtime != null ? this.runtime.getSyncInfo() : "";
	}
}
