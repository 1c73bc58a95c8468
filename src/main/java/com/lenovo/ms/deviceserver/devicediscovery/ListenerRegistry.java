package com.lenovo.ms.deviceserver.devicediscovery;

import android.os.RemoteException;

import com.lenovo.ms.base.IMessageListener;
import com.lenovo.ms.base.Service;

import java.util.HashMap;
import java.util.Map;

/**
 * Callbacks and services registered through the binder. A binder proxy differs per call, so each
 * entry is kept under its key (getKey/getId, or appId.type for a service) and a removal returns the
 * instance stored at registration, or null when none was stored.
 */
class ListenerRegistry {

    private final Map<String, IMessageListener> messageListeners = new HashMap<String, IMessageListener>();

    private final Map<String, Service> services = new HashMap<String, Service>();

    private final Map<String, DeviceListener> deviceListeners = new HashMap<String, DeviceListener>();

    private final Map<String, FriendListener> friendListeners = new HashMap<String, FriendListener>();

    private final Map<String, XmppListener> xmppListeners = new HashMap<String, XmppListener>();

    private static String serviceKey(Service service) {
        return service.getAppId() + "." + service.getType();
    }

    synchronized void addMessageListener(IMessageListener listener) throws RemoteException {
        messageListeners.put(listener.getKey(), listener);
    }

    synchronized IMessageListener removeMessageListener(IMessageListener listener) throws RemoteException {
        return messageListeners.remove(listener.getKey());
    }

    synchronized void addService(Service service) {
        services.put(serviceKey(service), service);
    }

    synchronized Service removeService(Service service) {
        return services.remove(serviceKey(service));
    }

    synchronized void addDeviceListener(DeviceListener listener) throws RemoteException {
        deviceListeners.put(listener.getId(), listener);
    }

    synchronized DeviceListener removeDeviceListener(DeviceListener listener) throws RemoteException {
        return deviceListeners.remove(listener.getId());
    }

    synchronized void addFriendListener(FriendListener listener) throws RemoteException {
        friendListeners.put(listener.getId(), listener);
    }

    synchronized FriendListener removeFriendListener(FriendListener listener) throws RemoteException {
        return friendListeners.remove(listener.getId());
    }

    synchronized void addXmppListener(XmppListener listener) throws RemoteException {
        xmppListeners.put(listener.getId(), listener);
    }

    synchronized XmppListener removeXmppListener(XmppListener listener) throws RemoteException {
        return xmppListeners.remove(listener.getId());
    }

    synchronized void clearAll() {
        messageListeners.clear();
        services.clear();
        deviceListeners.clear();
        friendListeners.clear();
        xmppListeners.clear();
    }
}
