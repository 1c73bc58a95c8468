package com.lenovo.ms.player.video;

import android.content.DialogInterface;

/**
 * Forwards a dialog button click to the video view's completion listener.
 */
class VideoDialogListener implements DialogInterface.OnClickListener {
    final VideoErrorListener owner;
    
    VideoDialogListener(final VideoErrorListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (owner.owner.onCompletionListener != null) {
            owner.owner.onCompletionListener.onCompletion(owner.owner.mediaPlayer);
        }
    }

}
