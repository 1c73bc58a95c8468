/*
 * Keeps the owning VideoView's recorded video size in step with the MediaPlayer and fixes the
 * surface to it; a zero dimension leaves the surface size unchanged.
 */
package com.lenovo.ms.player.video;

import android.media.MediaPlayer;

class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {
    final VideoView owner;

    VideoSizeListener(VideoView videoView) {
        this.owner = videoView;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        this.owner.videoWidth = mp.getVideoWidth();
        this.owner.videoHeight = mp.getVideoHeight();
        if (this.owner.videoWidth != 0 && this.owner.videoHeight != 0) {
            this.owner.getHolder().setFixedSize(this.owner.videoWidth, this.owner.videoHeight);
        }
    }
}
