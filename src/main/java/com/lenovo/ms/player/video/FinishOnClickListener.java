/*
 * Finishes the owning MovieActivity when any button of the dialog is clicked, whichever button it
 * was.
 */
package com.lenovo.ms.player.video;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
    final MovieActivity owner;

    FinishOnClickListener(MovieActivity movieActivity) {
        this.owner = movieActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.owner.finish();
    }
}
