package com.lenovo.ms.player.devices;

/**
 * Names a service of a device: the service type and app type codes that ServiceManager maps to
 * their string ids, and the device id (null for the whole list).
 */
public class PlayerMessage {

    private final int serviceType;

    private final int appId;

    private final String deviceId;

    public PlayerMessage(int serviceType, int appId, String deviceId) {
        this.serviceType = serviceType;
        this.appId = appId;
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getServiceType() {
        return serviceType;
    }

    public int getAppId() {
        return appId;
    }
}
