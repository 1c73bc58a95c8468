package com.lenovo.ms.player.gadget;

import android.content.DialogInterface;

/**
 * The OK button closes the layout's alert dialog.
 */
class AlertOkListener implements DialogInterface.OnClickListener {
    final BaseDeviceListLayout layout;

    AlertOkListener(BaseDeviceListLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        layout.alertDialog.dismiss();
    }
}
