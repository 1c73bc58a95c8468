/*
 * Finishes the owning MovieActivity whenever the dialog this listener is attached to is cancelled,
 * such as by the back key.
 */
package com.lenovo.ms.player.video;

import android.content.DialogInterface;

class FinishOnCancelListener implements DialogInterface.OnCancelListener {
    final MovieActivity owner;

    FinishOnCancelListener(MovieActivity activity) {
        this.owner = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.owner.finish();
    }
}
