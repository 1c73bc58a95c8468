package com.lenovo.ms.player.photo;

import android.view.View;

/**
 * Starts the local slide show.
 */
class PlayButtonClickListener implements View.OnClickListener {
    private final ViewImage viewImage;

    PlayButtonClickListener(ViewImage viewImage) {
        this.viewImage = viewImage;
    }

    @Override
    public void onClick(View v) {
        viewImage.play();
    }
}
