/*
 * Opens the system Wi-Fi settings screen through the popup's own context when the bound view is
 * clicked.
 */
package com.lenovo.ms.show.ui;

import android.content.Intent;
import android.view.View;

class PopupWifiListener implements View.OnClickListener {
        final DeviceListPopup popup;

        PopupWifiListener(DeviceListPopup popup) {
            this.popup = popup;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent("android.settings.WIFI_SETTINGS");
            popup.context.startActivity(intent);
        }
    }
