package com.lenovo.ms.player.photo;

import android.view.View;

/**
 * Opens or closes the device panel.
 */
class DevicePanelClickListener implements View.OnClickListener {
    private final ViewImage viewImage;

    DevicePanelClickListener(ViewImage viewImage) {
        this.viewImage = viewImage;
    }

    @Override
    public void onClick(View v) {
        if (viewImage.deviceListPanel != null) {
            viewImage.deviceListPanel.clickHandle();
        }
    }
}
