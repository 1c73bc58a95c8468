package com.android.gallery3d.service;

/**
 * A remote device whose media the sync engine copies: its id, names, storage path, web server
 * address and state.
 */
public class DeviceInfo {

  public enum DeviceType {
    DEVICE_PAD, DEVICE_PC, DEVICE_PHONE, DEVICE_TV
  }

  public enum DeviceStatus {
    STATUS_ONLINE, STATUS_OFFLINE
  }

  public String deviceId;
  public String name;
  public String alias;
  public String path;
  public String version;
  public String address;
  public DeviceType deviceType = DeviceType.DEVICE_PHONE;
  public DeviceStatus status = DeviceStatus.STATUS_ONLINE;

  /** The address of the device's web server, where its media lists are fetched. */
  public String getTargetUrl() {
    return address;
  }
}
