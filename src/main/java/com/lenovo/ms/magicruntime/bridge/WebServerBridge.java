/*
 * Creates and starts a WebServerProxy at construction and forwards service registration to it as
 * addService and removeService; close() stops the proxy. The listeners vector and the
 * ClipboardPasteListener stub are package-private so that the stub can read the vector when it
 * fans out paste progress.
 */
package com.lenovo.ms.magicruntime.bridge;

import android.content.Context;

import com.lenovo.ms.base.IContentClipboardPasteListener;
import com.lenovo.ms.log.Logger;
import com.lenovo.ms.magicruntime.WebServerProxy;
import com.lenovo.ms.magicruntime.api.DeviceInfo;
import com.lenovo.ms.magicruntime.api.MagicApi;
import com.lenovo.ms.magicruntime.api.MagicRuntime;

import java.util.Vector;

public class WebServerBridge {
	static final Logger logger = Logger.getLogger("WebServerBridge");
	
	Vector<MagicApi.ProgressListener> listeners;
	IContentClipboardPasteListener pasteListener;
	private WebServerProxy runtime;
	
	public WebServerBridge(Context context, String packageName,MagicRuntime.RuntimeListener l) {
		this.pasteListener = new ClipboardPasteListener(this);
		this.runtime = new com.lenovo.ms.magicruntime.WebServerProxy(context,packageName,l);
		logger.i("WebServerBridge");
		this.runtime.start();
		this.listeners = new Vector<MagicApi.ProgressListener>();
	}
	
	public void close() {
		// Only stops the proxy; the reference is kept, so later register calls still reach the
		// stopped proxy.
		this.runtime.stop();
	}
	
	public void registerService(DeviceInfo deviceInfo) {
		logger.i("registerService");
		this.runtime.addService(deviceInfo);
	}
	
	public void unregisterService(DeviceInfo deviceInfo) {
		this.runtime.removeService(deviceInfo);
	}
}
