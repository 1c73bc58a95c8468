/*
 * Handles every message the same way, ignoring its contents: it tells the owning VideoView's
 * activity to hide its background.
 */
package com.lenovo.ms.player.video;

import android.os.Handler;
import android.os.Message;

class VideoHandler extends Handler {
    final VideoView owner;

    VideoHandler(VideoView videoView) {
        this.owner = videoView;
    }

    @Override
    public void handleMessage(Message msg) {
        this.owner.activity.setBackgroundVisible(Boolean.valueOf(false));
    }
}
