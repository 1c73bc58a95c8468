/*
 * When a track finishes, takes a wakelock with a 30-second timeout. If the holder has a handler,
 * it also marks the shared trackEndState as ended and posts messages 1 and 2 to that handler.
 */
package com.lenovo.ms.player.music;

import android.media.MediaPlayer;
import android.util.Log;

class CompletionListener implements MediaPlayer.OnCompletionListener {

    final MediaPlaybackService.PreparedPlayerState playerHolder;

    CompletionListener(MediaPlaybackService.PreparedPlayerState playerHolder) {
        this.playerHolder = playerHolder;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Hold the wakelock for at most 30 seconds; message 2 releases it
        // earlier.
        Log.d("MediaPlaybackService", "onCompletion()====================");
        playerHolder.service.wakeLock.acquire(30000);
        if (playerHolder.handler != null) {
            Log.d("MediaPlaybackService",
                    "onCompletion()====================send track end message");
            MediaPlaybackService.trackEndState.setEnded(true);
            // Message 1 is queued before message 2, so the track-end work is handled before the
            // wakelock release that message 2 triggers.
            playerHolder.handler.sendEmptyMessage(1);
            playerHolder.handler.sendEmptyMessage(2);
        }
    }
}
