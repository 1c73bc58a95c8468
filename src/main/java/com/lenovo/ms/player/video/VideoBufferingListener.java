package com.lenovo.ms.player.video;

import android.media.MediaPlayer;

/**
 * Audio or video buffering listener.
 * <p>
 * Stores the buffering status of the current video in the video view.
 */
class VideoBufferingListener implements MediaPlayer.OnBufferingUpdateListener {
    final VideoView view;
    
    VideoBufferingListener(final VideoView view) {
        this.view = view;
    }
    
    /**
     * Called to update status in buffering a media stream.
     * <p>
     * @param player the MediaPlayer the update pertains to.
     * @param percent the percentage (0-100) of the content that has been buffered or played thus far.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer player, int percent) {
        view.bufferPercent = percent;
    }

}
