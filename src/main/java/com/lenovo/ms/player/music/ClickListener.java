package com.lenovo.ms.player.music;

import android.view.View;

/**
 * The play-mode button: each click moves to the next play mode.
 */
class ClickListener implements View.OnClickListener {
    final NowPlayingActivity activity;

    ClickListener(NowPlayingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.changePlayMode();
    }
}
