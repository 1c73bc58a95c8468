package com.lenovo.ms.player.music;

import android.os.MessageQueue;

/**
 * Runs once the main queue is idle after the service connected: starts the requested track and
 * shows the play state.
 */
class ServiceIdleHandler implements MessageQueue.IdleHandler {
    final NowPlayingActivity activity;

    ServiceIdleHandler(NowPlayingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean queueIdle() {
        activity.startPlayback();
        activity.updatePlayButton();
        return false;
    }
}
