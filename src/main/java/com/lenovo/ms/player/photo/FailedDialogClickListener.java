package com.lenovo.ms.player.photo;

import android.content.DialogInterface;

/**
 * OK on the failure dialog finishes the viewer.
 */
class FailedDialogClickListener implements DialogInterface.OnClickListener {
    private final ViewImage viewImage;

    FailedDialogClickListener(ViewImage viewImage) {
        this.viewImage = viewImage;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        viewImage.finish();
    }
}
