package com.lenovo.ms.player.music;

import android.os.Handler;
import android.os.Message;

/**
 * Refreshes the shown progress on any message.
 */
class ProgressHandler extends Handler {
    final NowPlayingActivity activity;

    ProgressHandler(NowPlayingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.refreshProgress();
    }
}
