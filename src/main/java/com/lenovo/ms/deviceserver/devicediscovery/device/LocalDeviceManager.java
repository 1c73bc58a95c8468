/*
 * Holds the local device and the services registered for it, as a lazy singleton. Each service is
 * kept in the Vector as given and, when the local IP is known, added to the local Device as a copy
 * with an absolute URL built from that IP. reload builds a new Device and moves the stored
 * services onto it, so the Vector is what survives a reload. init must run before any other
 * method, since they use localEnhanceDevice without a null check.
 */
package com.lenovo.ms.deviceserver.devicediscovery.device;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.ms.base.Service;
import com.lenovo.ms.deviceserver.devicediscovery.Device;
import com.lenovo.ms.deviceserver.devicediscovery.util.DeviceUtility;

import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

public class LocalDeviceManager {
    private EnhanceDevice localEnhanceDevice;
    private String localIp;
    /**
     * Holds services as registered, not their absolute forms; reload rebuilds the absolute forms
     * from these.
     */
    private Vector<Service> services = new Vector<Service>();
    private static LocalDeviceManager instance;
    private Context context;
    private static ReentrantLock LOCK = new ReentrantLock();

    public synchronized static LocalDeviceManager getInstance() {
        if (instance == null) {
            instance = new LocalDeviceManager();
        }
        return instance;
    }

    /**
     * The URL is http, then localIp, then port 9090, then the prefix; prefix media gets a slash
     * inserted, /media does not. An empty prefix returns the service itself, not a clone.
     */
    private Service toAbsoluteService(Service service) {
        Service result = service.clone();
        if (!TextUtils.isEmpty(result.getPrefix())) {
            String localUrl = "http://" + localIp + ":9090";
            String inject = result.getPrefix().startsWith("/") ? "" : "/";
            localUrl += inject + result.getPrefix();
            result.setUrl(localUrl);
        } else {
            result = service;
        }
        return result;
    }

    public void init(Context context) {
        this.context = context;
        localIp = DeviceUtility.getLocalIpAddress(context);
        localEnhanceDevice = DeviceUtility.createDevice(context);
    }

    public void addService(Service service) {
        LOCK.lock();
        try {
            // Stored even when localIp is null, so a later reload with a known IP still adds it to
            // the device.
            services.addElement(service);
        } finally {
            LOCK.unlock();
        }

        if (localIp != null) {
            Service serv = toAbsoluteService(service);
            Device localDevice = localEnhanceDevice.getDevice();
            localDevice.addService(serv);
        }
    }

    public void resetUserId(String newUserId) {
        Device localDevice = localEnhanceDevice.getDevice();
        // Written straight into the Device that getUserId reads.
        localDevice.lenovoId = newUserId;
    }

    public String getLocalIp() {
        return localIp;
    }

    public void removeService(Service service) {
        LOCK.lock();
        try {
            services.removeElement(service);
        } finally {
            LOCK.unlock();
        }
        if (localIp != null) {
            // Builds a fresh absolute copy to match the one addService added.
            Service serv = toAbsoluteService(service);
            Device localDevice = localEnhanceDevice.getDevice();
            localDevice.removeService(serv);
        }

    }

    public void reload() {
        Device oldDevice = localEnhanceDevice.getDevice();

        // Replaced before localIp is refreshed; if the new IP is null, the new device gets no
        // services.
        localEnhanceDevice = DeviceUtility.createDevice(context);
        Device newDevice = localEnhanceDevice.getDevice();
        localIp = DeviceUtility.getLocalIpAddress(context);
        if (localIp != null) {
            // re-add service
            LOCK.lock();
            try {
                for (Service service : services) {
                    Service serv = toAbsoluteService(service);
                    // Each service moves to the new device and is removed from the old one, which
                    // callers may still hold.
                    newDevice.addService(serv);
                    oldDevice.removeService(serv);
                }
            } finally {
                LOCK.unlock();
            }

        }
    }

    public Device getDevice() {
        Device device = localEnhanceDevice.getDevice();
        return device;
    }

    public EnhanceDevice getEnhanceDevice() {
        return localEnhanceDevice;
    }

    public String getDeviceId() {
        return localEnhanceDevice.getDevice().deviceId;
    }

    public String getUserId() {
        return localEnhanceDevice.getDevice().lenovoId;
    }
}
