/*
 * Manages the binding to the web server service for one app. start binds through
 * WebServerConnection, which sets webServer and replays queued work. addService and removeService
 * act directly while connected and otherwise go through the pendingServices queue guarded by the
 * static lock. Item-listener entries are kept locally in messageFilter for
 * WebServerMessageListener, while other entries are sent to the service as Service objects. stop
 * detaches the message listener, unbinds and clears state, leaving the proxy unusable.
 */
package com.lenovo.ms.magicruntime;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;

import com.lenovo.ms.base.IContentClipboardPasteListener;
import com.lenovo.ms.base.IMessageListener;
import com.lenovo.ms.base.MessageEntity;
import com.lenovo.ms.base.Service;
import com.lenovo.ms.log.Logger;
import com.lenovo.ms.magicruntime.api.DeviceInfo;
import com.lenovo.ms.magicruntime.api.DeviceInfo.ExtendedDeviceInfo;
import com.lenovo.ms.magicruntime.api.DeviceInfo.ItemListener;
import com.lenovo.ms.magicruntime.api.MagicRuntime.RuntimeListener;
import com.lenovo.ms.webserver.service.IWebServerService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

public class WebServerProxy {
	static final Logger logger = Logger.getLogger("WebServerProxy");
	static ReentrantLock lock = new ReentrantLock();

	private String packageName = null;
	private Context context = null;
	RuntimeListener listener;
	IWebServerService webServer = null;

	Vector<DeviceInfo> pendingServices = new Vector<DeviceInfo>();
	private Vector<IContentClipboardPasteListener> pendingListeners;
	Map<String, ItemListener> messageFilter = Collections.synchronizedMap(new HashMap<String, ItemListener>());
	private ServiceConnection wsConnection = new WebServerConnection(this);
	IMessageListener messageListener = new WebServerMessageListener(this);

	/**
	 * Built from message fields, whereas filterKey builds from name and id, so a listener receives
	 * messages whose app id equals its name and whose service type equals its id. Example: name
	 * "photo" with id "share" gives "photo.share" on both sides.
	 */
	String buildFilterKey(MessageEntity entity) {
		return entity.getAppid() + "." + entity.getServiceType();
	}

	/**
	 * Called from addService while connected and from the connection's replay, both after
	 * webServer has been set.
	 */
	final void registerService(DeviceInfo service) {
		logger.i("registerServiceHelper");
		Service webService = toNativeService(service);
		if (service instanceof DeviceInfo.ItemListener) {
			logger.i("messageFilter.put() key = " + filterKey(service));
			messageFilter.put(filterKey(service), (ItemListener) service);
		} else {
			if (service instanceof ExtendedDeviceInfo) {
				// An ExtendedDeviceInfo's alias becomes the Service prefix before the Service is
				// sent.
				webService.setPrefix(((ExtendedDeviceInfo) service).getAlias());
			}
			try {
				webServer.setService(webService);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	private Service toNativeService(DeviceInfo service) {
		return new Service(service.getName(), service.getId(),
				service.getAddress(), service.getVersion(), service.isLocal());
	}

	private String filterKey(DeviceInfo service) {
		return service.getName() + "." + service.getId();
	}

	final void flushPendingListeners() {
		// If a remote call fails part-way, the rest are not added and the list is not cleared, so
		// listeners already added stay queued.
		try {
			for (IContentClipboardPasteListener listener : pendingListeners)
				webServer.addClipboardPasteListener(listener);
			pendingListeners.removeAllElements();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void clearPendingListeners() {
		pendingListeners.removeAllElements();
	}

	public WebServerProxy(Context context, String packageName,
			RuntimeListener listener) {
		this.packageName = packageName;
		this.context = context;
		this.listener = listener;
		pendingListeners = new Vector<IContentClipboardPasteListener>();
	}

	public void start() {
		logger.i("start");
		if (context != null) {
			Intent i = new Intent("com.lenovo.ms.webserver.START");
			i.setPackage(packageName);
			logger.i("mContext.bindService(i, wsConnection, Context.BIND_AUTO_CREATE);");
			context.bindService(i, wsConnection, Context.BIND_AUTO_CREATE);
		}
	}

	public void addService(DeviceInfo service) {
		// After stop wsConnection is null, so later services are queued even though start can no
		// longer bind without a context.
		if (wsConnection != null && webServer != null) {
			logger.i("registerService");
			registerService(service);
		} else {
			lock.lock();
			try {
				pendingServices.addElement(service);
			} finally {
				lock.unlock();
			}
		}
	}

	public void stop() {
		if (wsConnection != null && context != null) {
			// The message listener is removed while the binder is still usable, before
			// unbindService.
			if (webServer != null) {
				try {
					webServer.removeMessageListener(messageListener);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			try {
				context.unbindService(wsConnection);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			wsConnection = null;
			webServer = null;

			lock.lock();
			try {
				pendingServices.removeAllElements();
			} finally {
				lock.unlock();
			}

			clearPendingListeners();
			listener = null;
			context = null;
		}
	}

	public void removeService(DeviceInfo service) {
		// The service is dropped from the queue whether or not it was queued, then removed from
		// the filter or from the server if connected.
		lock.lock();
		try {
			pendingServices.removeElement(service);
		} finally {
			lock.unlock();
		}
		if (wsConnection != null && webServer != null) {
			if (service instanceof DeviceInfo.ItemListener) {
				messageFilter.remove(filterKey(service));
			} else {
				try {
					webServer.clearService(toNativeService(service));
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
