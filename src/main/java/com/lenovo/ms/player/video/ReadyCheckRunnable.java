package com.lenovo.ms.player.video;

class ReadyCheckRunnable implements Runnable {
    final VideoPlaybackController owner;

    ReadyCheckRunnable(VideoPlaybackController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Once the video is playing the controller leaves its loading state for the playing one.
        // Until then it re-checks every 250 ms.
        if (this.owner.videoView.isPlaying()) {
            this.owner.controller.showPlaying();
        } else {
            this.owner.handler.postDelayed(this.owner.progressUpdater, 250L);
        }
    }
}
