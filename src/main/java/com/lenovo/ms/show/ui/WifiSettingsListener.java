/*
 * Settings button of the no-Wi-Fi dialog: it opens the system Wi-Fi settings screen.
 */
package com.lenovo.ms.show.ui;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

class WifiSettingsListener implements DialogInterface.OnClickListener {
        final MagicShowTabActivity activity;

        WifiSettingsListener(MagicShowTabActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent("android.settings.WIFI_SETTINGS");
            // A device without a Wi-Fi settings activity throws ActivityNotFoundException; the
            // exception is logged under the MagicShow tag and the tap otherwise does nothing.
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException exp) {
                Log.e("MagicShow", exp.getMessage(), exp);
            }
        }
    }
