/*
 * Receives discovery messages over the binder and routes each one to the item listener in the
 * proxy's serviceMap whose key is "appid.serviceType". Messages with no matching listener are
 * queued on the proxy.
 */
package com.lenovo.ms.magicruntime;

import android.os.RemoteException;
import android.util.Log;

import com.lenovo.ms.base.IMessageListener;
import com.lenovo.ms.base.MessageEntity;
import com.lenovo.ms.magicruntime.api.DeviceInfo.ItemListener;

class DeviceDiscoveryMessageListener extends IMessageListener.Stub {
	final DeviceDiscoveryProxy proxy;

	DeviceDiscoveryMessageListener(DeviceDiscoveryProxy proxy) {
		this.proxy = proxy;
	}

	@Override
	public String getKey() throws RemoteException {
		return this.toString();
	}

	@Override
	public void onMessage(MessageEntity message) throws RemoteException {
		/*
		 * Messages of service type "content" are filtered as "cloudsync"
		 */
		String serviceType = message.getServiceType().equals("content") ? "cloudsync"
				: message.getServiceType();
		// Example: app id "photo" with service type "content" gives the key "photo.cloudsync".
		String filterKey = new StringBuilder().append(message.getAppid())
				.append(".").append(serviceType).toString();

		Log.i("DeviceServerProxy", "message : " + message.getBody());
		Log.i("DeviceServerProxy", "filter : " + filterKey);
		ItemListener service = proxy.serviceMap.get(filterKey);
		// With no listener registered for the key, the message is kept in pendingMessages rather
		// than dropped. A "notify" type maps to onItemRemoved and every other type to onItemAdded.
		if (service == null) {
			proxy.pendingMessages.addElement(message);
		} else if (message.getType().equals("notify")) {
			service.onItemRemoved(null, message.getBody(), message.getSubject());
		} else {
			service.onItemAdded(null, message.getBody(), message.getSubject());
		}
	}
}
