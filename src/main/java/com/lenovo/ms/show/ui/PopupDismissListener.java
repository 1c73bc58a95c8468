/*
 * Runs when the device list popup closes: it stamps popup.dismissTime with the current time in
 * milliseconds, then forwards the dismissal to the popup's listener if one is set.
 */
package com.lenovo.ms.show.ui;

import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {
        final DeviceListPopup popup;

        PopupDismissListener(DeviceListPopup popup) {
            this.popup = popup;
        }

        @Override
        public void onDismiss() {
            popup.dismissTime = System.currentTimeMillis();
            if (popup.listener != null) {
                popup.listener.onDismiss();
            }
        }
    }
