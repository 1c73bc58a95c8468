package com.lenovo.ms.player.photo;

import android.view.View;

/**
 * Pauses the remote slide show while it plays, else resumes it.
 */
class PlayPauseClickListener implements View.OnClickListener {
    private final ViewImage viewImage;

    PlayPauseClickListener(ViewImage viewImage) {
        this.viewImage = viewImage;
    }

    @Override
    public void onClick(View v) {
        if ("playing".equals(viewImage.playbackState)) {
            viewImage.pauseRemote();
        } else {
            viewImage.playRemote();
        }
    }
}
