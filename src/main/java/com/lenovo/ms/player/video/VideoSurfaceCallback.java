/*
 * Ties the VideoView's player to its surface: creating the surface stores the holder and opens the
 * video, and destroying it clears the holder and resets the player.
 */
package com.lenovo.ms.player.video;

import android.view.SurfaceHolder;

class VideoSurfaceCallback implements SurfaceHolder.Callback {
    final VideoView owner;

    VideoSurfaceCallback(VideoView videoView) {
        this.owner = videoView;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // The surface size is kept for VideoPreparedListener; playback starts here only when a
        // player exists, the target state is 3 and the surface matches the video size.
        this.owner.lastPlayState = w;
        this.owner.lastState = h;
        boolean isValidState = this.owner.targetState == 3;
        boolean hasValidSize = this.owner.videoWidth == w && this.owner.videoHeight == h;
        if (this.owner.mediaPlayer != null && isValidState && hasValidSize) {
            if (this.owner.seekWhenReady != 0) {
                this.owner.seekTo(this.owner.seekWhenReady);
            }
            this.owner.startPlayback();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.owner.surfaceHolder = holder;
        this.owner.openVideo();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.owner.surfaceHolder = null;
        this.owner.resetPlayer(true);
    }
}
