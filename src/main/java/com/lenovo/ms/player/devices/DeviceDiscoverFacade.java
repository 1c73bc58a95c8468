/*
 * Bridges a MagicApi client to the app. The constructor registers a device listener and a service
 * listener with the client. Each client event is copied into the shared DeviceRegistry singleton
 * and then forwarded to every registered DiscoverCallback. The registry is written before any
 * callback is notified, so a DiscoverCallback that reads DeviceRegistry sees the new state.
 * destroy unregisters both client listeners and drops the callback set, so it must be the last
 * call on an instance.
 */
package com.lenovo.ms.player.devices;

import android.util.Log;

import com.lenovo.ms.magicruntime.api.DeviceInfo;
import com.lenovo.ms.magicruntime.api.MagicApi;
import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.player.devices.DiscoverCallbacks.DiscoverCallback;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * 代理外部类
 */
public final class DeviceDiscoverFacade {

    private static final String TAG = "DeviceDiscoverFacade";

    private DeviceListener deviceListener = null;

    private DeviceRegistry deviceRepository = null;

    private MagicApi client = null;

    /**
     * HashSet, so a callback added twice is notified once, and callbacks are notified in no fixed
     * order; it becomes null after destroy.
     */
    private Set<DiscoverCallback> listeners = null;

    private ServiceListener serviceListener = null;


    /**
     * Listeners are registered with the client at once, so events can arrive as soon as the
     * constructor returns. A DiscoverCallback added later misses any events sent before it was
     * added.
     */
    public DeviceDiscoverFacade(MagicApi client) {
        this.client = client;
        serviceListener = new ServiceListener();
        this.client.addServiceListener(serviceListener);
        deviceListener = new DeviceListener();
        this.client.addDeviceListener(deviceListener);
        deviceRepository = DeviceRegistry.getInstance();
        listeners = new HashSet<DiscoverCallback>(2);
    }


    /**
     * Mirrors device events into DeviceRegistry, then notifies callbacks; in every handler the
     * registry write comes before the notification.
     */
    private class DeviceListener implements MagicApi.DeviceListener {
        @Override
        public void onDevicesRefresh() {
            // The client's local device is stored even when the device list below turns out to be
            // null.
            deviceRepository.setCurrentDevice(client.getLocalDevice());
            MagicDevice[] devices = client.getDevices();
            // A null list leaves the registry entries untouched and sends no notification;
            // otherwise the registry is cleared and refilled from the list.
            if (devices != null) {
                Log.d(TAG, "onListReady  listSize = " + devices.length);
                deviceRepository.clear();
                for (MagicDevice device : devices) {
                    deviceRepository.register(device);
                    if (device != null) {
                        Log.d(TAG, "ListReady  status = " + device.getState() +
                                " connType = " + device.getConnection() +
                                " name = " + device.getName());
                    }
                }
                // Every non-null refresh sends onListReady before onListChanged.
                notifyListReady();
                notifyListChanged();
            }
        }

        @Override
        public void onDeviceLost(MagicDevice device) {
            if (device != null) {
                Log.d(TAG, " onOffline = " + device.getName() +
                        "  connectType = " + device.getConnection().toString() +
                        " status = " + device.getState().toString());
                // Registry update, then onServiceChanged, then onDeviceOffline; onDeviceFound uses
                // the same order with onDeviceOnline.
                deviceRepository.updateDevice(device);
                notifyServiceChanged(device.getDeviceId());
                notifyDeviceOffline(device);
            }

        }

        @Override
        public void onDeviceFound(MagicDevice device) {
            if (device != null) {
                Log.d(TAG, " onOnline = " + device.getName() +
                        "  connectType = " + device.getConnection().toString() +
                        " status = " + device.getState().toString());
                deviceRepository.updateDevice(device);
                notifyServiceChanged(device.getDeviceId());
                notifyDeviceOnline(device);
            }
        }

        @Override
        public void onDeviceChanged(MagicDevice device) {
            if (device != null) {
                Log.d(TAG, " onSelfUpdate = " + device.getName() +
                        "  connectType = " + device.getConnection().toString() +
                        " status = " + device.getState().toString());
                // The changed device is stored as the current device, the same slot
                // onDevicesRefresh fills with the client's local device, and only onSelfUpdated is
                // sent.
                deviceRepository.setCurrentDevice(device);
                notifySelfUpdated();
            }

        }

        @Override
        public void onDeviceConnected(MagicDevice device) {
            if (device != null) {
                Log.d(TAG, " onUpdate = " + device.getName());
                // A connection event updates the registry and sends only onServiceChanged; no
                // online or offline event follows.
                deviceRepository.updateDevice(device);
                notifyServiceChanged(device.getDeviceId());
            }
        }
    }

    /**
     * Service start and stop are handled alike: the first argument is used as the device id for
     * both the registry update and onServiceChanged.
     */
    private class ServiceListener implements MagicApi.ServiceListener {

        @Override
        public void onServiceStarted(String appId, DeviceInfo serviceStatus) {
            Log.d(TAG, " onServiceOnline  deviceId = " + appId + "  serviceStatus ="
                    + serviceStatus.getState());
            updateDeviceService(appId, serviceStatus);
            notifyServiceChanged(appId);
        }

        @Override
        public void onServiceStopped(String appId, DeviceInfo serviceStatus) {
            Log.d(TAG, " onServiceOffline  deviceId = " + appId + "  serviceStatus ="
                    + serviceStatus.getState());
            updateDeviceService(appId, serviceStatus);
            notifyServiceChanged(appId);
        }
    }

    /**
     * Callbacks run synchronously on the thread that delivers the client event. A callback that
     * adds or removes a listener during notification makes the HashSet iterator throw
     * ConcurrentModificationException. After destroy, the null check turns every notify into a
     * no-op.
     */
    private void notifyDeviceOnline(MagicDevice device) {
        if (listeners != null) {
            Iterator<DiscoverCallback> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                iterator.next().onDeviceOnline(device);
            }
        }
    }

    private void notifyServiceChanged(String deviceId) {
        if (listeners != null) {
            Iterator<DiscoverCallback> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                iterator.next().onServiceChanged(deviceId);
            }
        }
    }

    /**
     * Logs only for a non-null status but still passes a null status on to the registry.
     */
    private void updateDeviceService(String deviceId, DeviceInfo serviceStatus) {
        if (serviceStatus != null) {
            Log.i(TAG, "DeviceDiscoverProxy  updateDeviceService  deviceId = " + deviceId +
                    " serviceStatus = " + serviceStatus.getState());
        }
        if (deviceRepository != null) {
            deviceRepository.updateItem(deviceId, serviceStatus);
            notifyServiceChanged(deviceId);
        }
    }

    private void notifyDeviceOffline(MagicDevice device) {
        if (listeners != null) {
            Iterator<DiscoverCallback> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                iterator.next().onDeviceOffline(device);
            }
        }
    }

    private void notifySelfUpdated() {
        if (listeners != null) {
            Iterator<DiscoverCallback> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                iterator.next().onSelfUpdated();
            }
        }
    }

    /**
     * Public, so an owner can resend list notifications to its callbacks; this reads neither the
     * client nor the registry.
     */
    public void notifyListReady() {
        if (listeners != null) {
            Iterator<DiscoverCallback> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                iterator.next().onListReady();
            }
        }
    }

    /**
     * listeners is null after destroy, so add and remove must not be called then; null callbacks
     * are ignored.
     */
    public void addListener(DiscoverCallback listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void notifyListChanged() {
        if (listeners != null) {
            Iterator<DiscoverCallback> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                iterator.next().onListChanged();
            }
        }
    }

    public void removeListener(DiscoverCallback listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }


    /**
     * Unregisters from the client first so no new event arrives, then empties and drops the
     * callback set.
     */
    public void destroy() {
        Log.d(TAG, " onDestory  DeviceDiscoverServiceProxy ");
        if (serviceListener != null) {
            client.removeServiceListener(serviceListener);
            serviceListener = null;
        }

        if (deviceListener != null) {
            client.removeDeviceListener(deviceListener);
            deviceListener = null;
        }
        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }
    }
}
