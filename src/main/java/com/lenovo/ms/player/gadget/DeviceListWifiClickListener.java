/*
 * Sends the user to the system Wi-Fi settings screen, started through the device list view's
 * stored context, when the attached view is clicked.
 */
package com.lenovo.ms.player.gadget;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

class DeviceListWifiClickListener implements View.OnClickListener {
    final DeviceListView view;

    DeviceListWifiClickListener(DeviceListView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        view.context.startActivity(intent);
    }

}
