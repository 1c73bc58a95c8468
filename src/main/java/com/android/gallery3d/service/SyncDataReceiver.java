package com.android.gallery3d.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the sync request Gallery sends for a remote device
 * ("com.lenovo.ms.intent.action.SYNC_DATA") and starts the sync of its media type.
 */
public class SyncDataReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    DeviceInfo device = new DeviceInfo();
    device.deviceId = intent.getStringExtra("deviceId");
    device.alias = intent.getStringExtra("alias");
    device.address = intent.getStringExtra("serverURL");
    String type = intent.getStringExtra("deviceType");
    for (DeviceInfo.DeviceType t : DeviceInfo.DeviceType.values()) {
      if (SyncUtils.deviceTypeName(t).equals(type)) {
        device.deviceType = t;
      }
    }
    SyncManager manager = SyncManager.getInstance();
    manager.configure(context.getApplicationContext(), device, intent.getStringExtra("type"),
        device.deviceId, intent.getStringExtra("lenovoId"),
        intent.getStringExtra("downloadServerURL"), intent.getStringExtra("token"),
        intent.getBooleanExtra("isSyncFromCloud", false));
    manager.resyncCurrentType();
  }
}
