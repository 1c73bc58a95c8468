/*
 * Receives web server messages over the binder and hands each one to the item listener stored in
 * the proxy's messageFilter under the key "appid.serviceType".
 */
package com.lenovo.ms.magicruntime;

import android.os.RemoteException;

import com.lenovo.ms.base.IMessageListener;
import com.lenovo.ms.base.MessageEntity;
import com.lenovo.ms.magicruntime.api.DeviceInfo.ItemListener;

class WebServerMessageListener extends IMessageListener.Stub {
    final WebServerProxy proxy;

    WebServerMessageListener(WebServerProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public String getKey() throws RemoteException {
        // The object's toString value serves as the key identifying this listener to the service.
        return this.toString();
    }

    @Override
    public void onMessage(MessageEntity message) throws RemoteException {
        WebServerProxy.logger.i("onMessage message = " + message.toString());
        ItemListener service = proxy.messageFilter.get(
                proxy.buildFilterKey(message));
        WebServerProxy.logger.i("messageFilter:"
                + proxy.messageFilter.size());
        // Unlike the discovery listener, an unmatched message is only logged and then discarded. A
        // "notify" type calls onItemRemoved and any other type onItemAdded.
        if (service == null) {
            WebServerProxy.logger.i("service == null ");
        } else {
            if (message.getType().equals("notify")) {
                WebServerProxy.logger.i("service.onNotify ");
                service.onItemRemoved(null, message.getBody(), message.getSubject());
            } else {
                service.onItemAdded(null, message.getBody(), message.getSubject());
            }
        }

    }
}
