package com.lenovo.ms.player.music;

/**
 * Posted when the screen resumes, so the times show at once.
 */
class ProgressTask implements Runnable {
    final NowPlayingActivity activity;

    ProgressTask(NowPlayingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshProgress();
    }
}
