/*
 * On any dialog cancel, dismisses the layout's alertDialog, ignoring which dialog raised the
 * event.
 */
package com.lenovo.ms.player.gadget;

import android.content.DialogInterface;

class LayoutCancelListener implements DialogInterface.OnCancelListener {
    final BaseDeviceListLayout layout;

    LayoutCancelListener(BaseDeviceListLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        layout.alertDialog.dismiss();
    }
}
