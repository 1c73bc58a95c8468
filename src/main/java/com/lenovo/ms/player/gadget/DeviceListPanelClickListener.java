/*
 * On a click, raises the panel above its siblings when attached, and posts flingRunnable only if
 * prepareAnimation returns true, so the slide starts on a later pass of the message queue.
 */
package com.lenovo.ms.player.gadget;

import android.view.View;

class DeviceListPanelClickListener implements View.OnClickListener {
    final DeviceListPanel panel;

    DeviceListPanelClickListener(DeviceListPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        if (panel.attached) {
            panel.bringToFront();
        }
        if (panel.prepareAnimation()){
            panel.post(panel.flingRunnable);
        }
    }
}
