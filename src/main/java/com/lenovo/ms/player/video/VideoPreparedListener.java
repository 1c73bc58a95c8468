/*
 * Finishes preparation for the owning VideoView: it sets state 2 and the capability flags,
 * notifies the owner's listener, records the video size and applies any seek saved in
 * seekWhenReady. Playback starts here only when the target state is 3.
 */
package com.lenovo.ms.player.video;

import android.media.MediaPlayer;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final VideoView owner;

    VideoPreparedListener(VideoView videoView) {
        this.owner = videoView;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        boolean isValidState = false;
        this.owner.playState = 2;
        this.owner.released = false;
        this.owner.canPause = false;
        this.owner.canSeekBack = false;
        this.owner.canSeekForward = true;
        if (this.owner.onPreparedListener != null) {
            this.owner.onPreparedListener.onPrepared(this.owner.mediaPlayer);
        }
        this.owner.videoWidth = mp.getVideoWidth();
        this.owner.videoHeight = mp.getVideoHeight();
        int seekToPosition = this.owner.seekWhenReady;
        if (seekToPosition != 0) {
            this.owner.seekTo(seekToPosition);
        }
        // With a zero width or height there is no surface size to wait for, so playback starts at
        // once if the target state is 3.
        if (this.owner.videoWidth == 0 || this.owner.videoHeight == 0) {
            if (this.owner.targetState == 3) {
                isValidState = true;
            }
            if (isValidState) {
                this.owner.startPlayback();
                return;
            }
            return;
        }
        this.owner.getHolder().setFixedSize(this.owner.videoWidth, this.owner.videoHeight);
        // lastPlayState and lastState hold the surface width and height from surfaceChanged; if
        // they do not yet match the video size, surfaceChanged starts playback once they do.
        boolean isValidState2 = this.owner.lastPlayState == this.owner.videoWidth
                && this.owner.lastState == this.owner.videoHeight;
        if (this.owner.targetState == 3) {
            isValidState = true;
        }
        if (isValidState2 && isValidState) {
            this.owner.startPlayback();
        }
    }
}
