/*
 * On connect, stores the web server interface on the proxy and replays services queued while
 * disconnected, under the proxy's static lock. It then adds the queued clipboard listeners and the
 * proxy's message listener, and reports readiness. On disconnect it clears the interface and the
 * queue.
 */
package com.lenovo.ms.magicruntime;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.lenovo.ms.magicruntime.api.DeviceInfo;
import com.lenovo.ms.webserver.service.IWebServerService;

class WebServerConnection implements ServiceConnection {
	final WebServerProxy proxy;

	WebServerConnection(WebServerProxy proxy) {
		this.proxy = proxy;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		proxy.webServer = IWebServerService.Stub.asInterface(service);
		// The lock is static, so it is shared by every WebServerProxy and guards pendingServices
		// against concurrent addService and removeService; the queue is not emptied after this
		// replay.
		WebServerProxy.lock.lock();
		try {
			for (DeviceInfo s : proxy.pendingServices) {
				proxy.registerService(s);
			}
		} finally {
			WebServerProxy.lock.unlock();
		}
		proxy.flushPendingListeners();
		try {
			WebServerProxy.logger
					.i("onServiceConnected iwss.registerMessageListner(messageListener);");
			proxy.webServer.addMessageListener(proxy.messageListener);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		if (proxy.listener != null) {
			proxy.listener.onWebServerReady();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		proxy.webServer = null;
		WebServerProxy.lock.lock();
		try {
			proxy.pendingServices.removeAllElements();
		} finally {
			WebServerProxy.lock.unlock();
		}
	}
}
