/*
 * Declares the events DeviceDiscoverFacade fans out to its listeners as it mirrors device and
 * service changes.
 */
package com.lenovo.ms.player.devices;

import com.lenovo.ms.magicruntime.api.MagicDevice;

public class DiscoverCallbacks {

    public interface DiscoverCallback {

        void onDeviceOnline(MagicDevice device);

        void onListReady();

        void onDeviceOffline(MagicDevice device);

        void onSelfUpdated();

        void onListChanged();

        void onServiceChanged(String deviceId);
    }
}
