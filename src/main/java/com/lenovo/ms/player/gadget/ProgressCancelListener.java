package com.lenovo.ms.player.gadget;

import android.content.DialogInterface;

/**
 * Cancelling the permission progress dialog drops the layout's pending permission request.
 */
class ProgressCancelListener implements DialogInterface.OnCancelListener {
    final BaseDeviceListLayout layout;

    ProgressCancelListener(BaseDeviceListLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        layout.permissionManager.cancel(layout);
    }
}
