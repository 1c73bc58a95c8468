/*
 * Dismisses the device list popup on the menu key, only while its window exists and is showing;
 * returning false leaves the key for other handlers.
 */
package com.lenovo.ms.show.ui;

import android.view.KeyEvent;
import android.view.View;

class PopupKeyListener implements View.OnKeyListener {
        final DeviceListPopup popup;

        PopupKeyListener(DeviceListPopup popup) {
            this.popup = popup;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_MENU &&
                popup.popupWindow != null &&
                popup.popupWindow.isShowing()) {
                popup.popupWindow.dismiss();
            }
            return false;
        }
    }
