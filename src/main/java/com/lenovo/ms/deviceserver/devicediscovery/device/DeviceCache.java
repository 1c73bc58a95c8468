/*
 * Keeps one process-wide map of remote devices keyed by deviceId and turns discovery events into
 * numbered Handler messages instead of calling listeners in the caller. The local device never
 * enters the map. startRefresh and finishRefresh form a sweep with addDevice: startRefresh marks
 * entries that are not ready as active, a re-announced device has active cleared by addDevice, and
 * finishRefresh takes entries still active offline. Listeners sit in a static Vector; every add,
 * remove, clear and notify loop holds the static ReentrantLock. init must run before addDevice,
 * which does nothing while localManager is null.
 */
package com.lenovo.ms.deviceserver.devicediscovery.device;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.lenovo.ms.base.Service;
import com.lenovo.ms.deviceserver.devicediscovery.Device;
import com.lenovo.ms.deviceserver.devicediscovery.Device.ConnectType;
import com.lenovo.ms.deviceserver.devicediscovery.Device.Status;
import com.lenovo.ms.deviceserver.devicediscovery.DeviceListener;
import com.lenovo.ms.deviceserver.security.permission.PermissionFacade;
import com.lenovo.ms.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class DeviceCache {
    static final Logger LOGGER = Logger.getLogger("DeviceCache");

    /**
     * Static, yet the constructor, init and clearAll replace or empty it. The Vector alone does
     * not make a for-each loop atomic, so LOCK keeps add and remove out while a notify loop
     * iterates.
     */
    private static Vector<DeviceListener> listeners;
    /**
     * A ConcurrentHashMap, so logoutDevices can remove entries while iterating its entry set
     * without a ConcurrentModificationException.
     */
    private Map<String, EnhanceDevice> devices;
    private static DeviceCache instance;
    /**
     * Neither init nor clearAll empties this map, so versions outlive a reset of devices.
     */
    private Map<String, String> versions;

    private LocalDeviceManager localManager;
    private static ReentrantLock LOCK = new ReentrantLock();

    /**
     * Notifications are posted here and handled later by the handler, not inside the method that
     * changed the cache.
     */
    private Handler handler = new DeviceEventHandler(this);
    private Context context;

    private DeviceCache() {
        devices = new ConcurrentHashMap<String, EnhanceDevice>();
        listeners = new Vector<DeviceListener>();
        versions = new HashMap<String, String>();
    }

    /**
     * Lazy singleton: the lock on the class keeps two threads from each building an instance.
     */
    public synchronized static DeviceCache getInstance() {

        if (instance == null) {
            LOGGER.d("get DeviceCache instance");
            instance = new DeviceCache();
        }

        return instance;
    }

    public String getVersion(String deviceId) {
        return versions.get(deviceId);
    }

    public void init(Context context) {
        // The ConcurrentHashMap needs no LOCK; only listeners does.
        devices.clear();
        LOCK.lock();
        try {
            // Taking LOCK here waits for any notify loop that is running to finish before the list
            // is emptied.
            listeners.clear();
        } finally {
            LOCK.unlock();
        }

        localManager = LocalDeviceManager.getInstance();
        // localManager must be set before addDevice accepts anything, and addDevice needs context
        // for insertAlias.
        localManager.init(context);
        this.context = context;
        LOGGER.d("init local = " + localManager);
    }

    public synchronized void addListener(DeviceListener listener) {
        LOCK.lock();
        try {
            listeners.addElement(listener);
        } finally {
            LOCK.unlock();
        }
    }

    public synchronized void addDevice(EnhanceDevice enhanceDev) {
        Device dev = enhanceDev.getDevice();
        // Drops null devices, calls made before init, and the local device announcing itself.
        if (dev == null || localManager == null
                || dev.deviceId.equals(localManager.getDeviceId())) {
            return;
        }

        Message message = null;
        EnhanceDevice store = devices.get(dev.deviceId);
        LOGGER.i("DeviceCache addDevice: " + dev.name + " " + dev.statusCode());
        if (store != null) {
            // Clearing active marks the device as seen in the current refresh, so finishRefresh
            // leaves it alone.
            store.setActive(false);
            // Captured before setDevice replaces it, so the status and services comparisons below
            // see the old values.
            Device prev = store.getDevice();
            // Only a changed device has its alias stored and notifications sent. An identical
            // re-announcement only clears the active flag.
            if (!dev.equals(store.getDevice())) {
                LOGGER.i("DeviceCache addDevice store.setDeviceInfo(dev)="
                        + dev.statusCode());
                PermissionFacade.insertAlias(context, dev.deviceId,
                        dev.getName());
                store.setDevice(dev);
                // 3: device updated
                message = handler.obtainMessage(3, dev);

                if (dev.status != prev.status) {
                    // 1: device online
                    message = handler.obtainMessage(1, dev);
                }
                // Posted at once, so the service messages (4, 5) are queued before the device
                // message sent at the end of this method.
                notifyServiceChanges(prev, dev);
            }
        } else {
            // A new entry starts with active cleared, the same as a re-announced one.
            enhanceDev.setActive(false);
            LOGGER.i("DeviceCache addDevice MSG_DEVICE_ONLINE: ");
            PermissionFacade.insertAlias(context, dev.deviceId,
                    dev.getName());
            devices.put(dev.deviceId, enhanceDev);
            message = handler.obtainMessage(1, dev);
        }
        if (message != null) {
            handler.sendMessage(message);
        }
    }

    /**
     * Posts the lists from prev.diffServices as code 4 and from prev.mergeServices as code 5; an
     * empty list posts nothing. Both messages carry the same Bundle holding the deviceId.
     */
    private void notifyServiceChanges(Device prev, Device current) {
        List<Service> addedServices = prev.diffServices(current);
        Bundle data = new Bundle();
        data.putString("deviceId", prev.deviceId);

        if (addedServices.size() > 0) {
            // 4: services added
            Message message = handler.obtainMessage(4,
                    addedServices);
            message.setData(data);

            handler.sendMessage(message);
        }

        List<Service> removedServices = prev.mergeServices(current);
        if (removedServices.size() > 0) {
            // 5: services removed
            Message message = handler.obtainMessage(5,
                    removedServices);
            message.setData(data);

            handler.sendMessage(message);
        }
    }

    public void setVersion(String deviceId, String version) {
        // Overwrites any earlier version and does not check that the device is cached.
        versions.put(deviceId, version);
    }

    public synchronized Device getDevice(String deviceId) {
        // Returns null for an unknown id instead of throwing.
        return devices.get(deviceId) == null ? null : devices.get(deviceId)
                .getDevice();
    }

    public synchronized List<Device> getDevices() {
        // A new list each call, so callers may change it without touching the map.
        List<Device> devs = new ArrayList<Device>();
        for (EnhanceDevice edev : devices.values()) {
            Device dev = edev.getDevice();
            devs.add(dev);
        }
        return devs;
    }

    public void reloadLocal(Context context) {
        // Rebuilds the local device, then posts code 6 with no payload.
        localManager.reload();
        // 6: local device reloaded
        handler.sendEmptyMessage(6);
    }

    public synchronized void removeListener(DeviceListener listener) {
        LOCK.lock();
        try {
            listeners.removeElement(listener);
        } finally {
            LOCK.unlock();
        }

    }

    public EnhanceDevice getLocalDevice() {
        // Comes from localManager; the local device is never in the devices map.
        return localManager.getEnhanceDevice();
    }

    public synchronized String getDeviceAddress(String deviceId) {
        EnhanceDevice device = devices.get(deviceId);
        // Null when the id is not cached.
        return device == null ? null : device.getPid();
    }

    public synchronized void startRefresh() {

        for (Entry<String, EnhanceDevice> entry : devices.entrySet()) {
            EnhanceDevice enhancedDev = entry.getValue();
            // Ready entries are never marked, so finishRefresh never takes them offline.
            if (!enhancedDev.isReady()) {
                enhancedDev.setActive(true);
            }
        }
    }

    public synchronized void setOnline(String deviceId) {
        EnhanceDevice dev = devices.get(deviceId);
        if (dev == null) {
            return;
        }
        Device realDev = dev.getDevice();
        // Unlike setOffline there is no check of the current status, so code 1 is posted even for
        // a device already online.
        realDev.setStatus(Status.STATUS_ONLINE);
        PermissionFacade.insertAlias(context, deviceId,
                realDev.getName());

        Message message = handler.obtainMessage(1, realDev);
        handler.sendMessage(message);
    }

    public synchronized void finishRefresh() {

        for (Entry<String, EnhanceDevice> entry : devices.entrySet()) {
            EnhanceDevice enhancedDev = entry.getValue();
            // Still active means no addDevice for this entry since startRefresh.
            if (enhancedDev.isActive()) {
                Device dev = enhancedDev.getDevice();
                // Skipping offline entries means a later sweep does not post the same change
                // again.
                if (dev.status == Status.STATUS_OFFLINE)
                    continue;
                dev.setStatus(Status.STATUS_OFFLINE);
                dev.setConnectType(ConnectType.CONNECT_UNKNOWN);
                LOGGER.i("finishRefresh : " + dev.toString());
                // Posts code 3 (update), not code 2; active stays set until addDevice clears it.
                Message message = handler.obtainMessage(3,
                        dev);
                handler.sendMessage(message);

            }
        }
    }

    public synchronized void setOffline(String deviceId) {
        EnhanceDevice dev = devices.get(deviceId);
        if (dev == null) {
            return;
        }

        Device realDev = dev.getDevice();
        // Repeated calls for one device post code 2 only once.
        if (realDev == null || realDev.status == Status.STATUS_OFFLINE) {
            return;
        }
        realDev.setStatus(Status.STATUS_OFFLINE);
        LOGGER.i("deviceOffline(String deviceId) " + realDev.getName() + " "
                + realDev.statusCode());
        // 2: device offline
        Message message = handler.obtainMessage(2, realDev);
        handler.sendMessage(message);
    }

    /**
     * Example: local user id u1, cached devices with lenovoId u1, u1 and u2: the two u1 entries
     * are removed with a code 2 message each, then the local user id becomes empty.
     */
    public synchronized void logoutDevices() {
        String userId = localManager.getUserId();
        for (Iterator<Entry<String, EnhanceDevice>> it = devices.entrySet()
                .iterator(); it.hasNext();) {
            Device dev = it.next().getValue().getDevice();
            if (dev.lenovoId.equals(userId)) {
                devices.remove(dev.deviceId);
                LOGGER.i("logoutDevice " + dev.getName() + " "
                        + dev.statusCode());
                Message message = handler.obtainMessage(2, dev);
                handler.sendMessage(message);
            }
        }

        // After this, setCloudDevicesOffline returns early because the user id is empty.
        localManager.resetUserId("");
    }

    /**
     * Unlike logoutDevices the entries stay in the map and only their status changes.
     */
    public synchronized void setAllOffline() {
        for (Entry<String, EnhanceDevice> entry : devices.entrySet()) {
            EnhanceDevice enhancedDev = entry.getValue();
            Device dev = enhancedDev.getDevice();
            if (dev.status == Status.STATUS_OFFLINE)
                continue;
            dev.setStatus(Status.STATUS_OFFLINE);
            LOGGER.i("deviceOffline " + dev.getName() + " " + dev.statusCode());
            Message message = handler.obtainMessage(2, dev);
            handler.sendMessage(message);

        }
    }

    public synchronized void setCloudDevicesOffline() {
        if (localManager == null) {
            return;
        }
        String userId = localManager.getUserId();
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        for (Entry<String, EnhanceDevice> entry : devices.entrySet()) {
            EnhanceDevice enhancedDev = entry.getValue();
            Device dev = enhancedDev.getDevice();
            // Only devices of the same user reached over the internet qualify; a device with
            // another connect type keeps its status.
            if (dev.lenovoId.equals(userId)
                    && dev.status != Status.STATUS_OFFLINE
                    && dev.connectType == ConnectType.CONNECT_INTERNET) {
                dev.setStatus(Status.STATUS_OFFLINE);
                LOGGER.i("deviceOfflineFromCloud " + dev.getName() + " "
                        + dev.statusCode());
                Message message = handler.obtainMessage(2, dev);
                handler.sendMessage(message);
            }
        }
    }

    /**
     * The catch sits around each single call, so a RemoteException does not end delivery to the
     * remaining listeners and services. The other notify methods do the same.
     */
    final void notifyServicesRemoved(String deviceId, List<Service> services) {
        LOCK.lock();
        try {
            // Each listener gets one call per service: two listeners and three services make six
            // calls.
            for (DeviceListener listener : listeners) {
                for (Service service : services) {
                    try {
                        listener.onServiceRemoved(deviceId, service);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        } finally {
            LOCK.unlock();
        }

    }

    final void notifyServicesAdded(String deviceId, List<Service> services) {
        LOCK.lock();
        try {
            for (DeviceListener listener : listeners) {
                for (Service service : services) {
                    try {
                        listener.onServiceAdded(deviceId, service);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        } finally {
            LOCK.unlock();
        }
    }

    final void notifyDeviceAdded(Device device) {
        LOCK.lock();
        try {
            for (DeviceListener listener : listeners) {
                try {
                    listener.onDeviceAdded(device);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            LOCK.unlock();
        }
    }

    final void notifyDeviceRemoved(Device device) {
        LOCK.lock();
        try {
            for (DeviceListener listener : listeners) {
                try {
                    listener.onDeviceRemoved(device);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            LOCK.unlock();
        }
    }

    final void notifyDeviceStatus(Device device) {
        // An offline device reaches listeners as onDeviceRemoved, any other status as
        // onDeviceUpdated.
        if (device.status == Status.STATUS_OFFLINE) {
            // notifyDeviceRemoved takes LOCK itself, so this branch does not take it.
            notifyDeviceRemoved(device);
        } else {
            LOCK.lock();
            try {
                for (DeviceListener listener : listeners) {
                    try {
                        listener.onDeviceUpdated(device);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } finally {
                LOCK.unlock();
            }
        }
    }

    final void notifyLocalDevice() {
        LOCK.lock();
        try {
            for (DeviceListener listener : listeners) {
                try {
                    // Each listener gets the current local device through onDeviceOffline.
                    listener.onDeviceOffline(localManager.getDevice());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            LOCK.unlock();
        }
    }

    /**
     * Unlike init, this leaves localManager, context and versions untouched.
     */
    public synchronized void clearAll() {
        devices.clear();
        LOCK.lock();
        try {
            // Under LOCK for the same reason as in init.
            listeners.clear();
        } finally {
            LOCK.unlock();
        }
    }

}
