/*
 * Turns message codes into calls on an ArcPage: 1 requests a refresh, 2 dismisses the wake-up
 * dialog and reconnects, and 3 and 0 report the entry count to the listener, with 0 first setting
 * hasMultipleDevices so the listener receives true.
 */
package com.android.gallery3d.gadget;

import android.os.Handler;
import android.os.Message;

class ArcPageHandler extends Handler {
    
    final ArcPage page;
    
    ArcPageHandler(ArcPage page) {
        this.page = page;
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                page.onRefreshRequested();
                break;
            case 2:
                page.wakeUpDialog.dismiss();
                // Device info is refreshed only for the device the page tracks, while
                // reconnectDevice runs in either case.
                if (page.selectedDevice.getDeviceId().equals(page.deviceId)) {
                    page.updateDeviceInfo(page.selectedDevice);
                }
                page.reconnectDevice();
                break;
            case 3:
                if (page.listener != null) {
                    page.listener.onCountChanged(page.deviceEntries.size(), false);
                }
                break;
            case 0:
                page.hasMultipleDevices = true;
                if (page.listener != null) {
                    page.listener.onCountChanged(
                        page.deviceEntries.size(), page.hasMultipleDevices);
                }
                break;
            default:
                break;
        }
    }
    
}
