/*
 * Sends an empty message with what 0 to the owning VideoView's handler each time it runs.
 */
package com.lenovo.ms.player.video;

class HandlerPostRunnable implements Runnable {
    final VideoView owner;

    HandlerPostRunnable(VideoView videoView) {
        this.owner = videoView;
    }

    @Override
    public void run() {
        this.owner.handler.sendEmptyMessage(0);
    }
}
