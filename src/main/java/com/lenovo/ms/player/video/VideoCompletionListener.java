package com.lenovo.ms.player.video;

import android.media.MediaPlayer;

/**
 * Audio or video complete listener.
 * <p>
 * Marks the video view as completed and forwards the event to its completion listener.
 */
class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    final VideoView view;
    
    VideoCompletionListener(final VideoView view) {
        this.view = view;
    }
    
    /**
     * Called to indicate that an audio or video playback operation has been completed.
     * @param player the MediaPlayer that reached the end of the audio or video.
     */
    @Override
    public void onCompletion(MediaPlayer player) {
        // 5: playback completed
        view.playState = 5;
        view.targetState = 5;
        
        if (view.onCompletionListener != null) {
            view.onCompletionListener.onCompletion(view.mediaPlayer);
        }
    }

}
