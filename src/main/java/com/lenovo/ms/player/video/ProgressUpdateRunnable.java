/*
 * Syncs the playback time, then reposts resumeTask at the next whole second; a position of 2300
 * gives a 700 ms delay.
 */
package com.lenovo.ms.player.video;

class ProgressUpdateRunnable implements Runnable {
    final VideoPlaybackController owner;

    ProgressUpdateRunnable(VideoPlaybackController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        int pos = this.owner.syncPlaybackTime();
        this.owner.handler.postDelayed(this.owner.resumeTask, (long) (1000 - (pos % 1000)));
    }
}
