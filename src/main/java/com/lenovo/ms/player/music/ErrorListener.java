/*
 * Handles MediaPlayer errors for PreparedPlayerState. If the media server dies, it releases the
 * player and puts a fresh one in its place, marks it unprepared, and posts message 3 to the
 * holder's handler after 2 seconds. It then returns true, so the error counts as handled. Any
 * other error sends the broken-file broadcast and returns false, which under MediaPlayer's
 * contract makes the player call its OnCompletionListener as well.
 */
package com.lenovo.ms.player.music;

import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;

class ErrorListener implements MediaPlayer.OnErrorListener {

    final MediaPlaybackService.PreparedPlayerState playerHolder;

    ErrorListener(MediaPlaybackService.PreparedPlayerState playerHolder) {
        this.playerHolder = playerHolder;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d("MediaPlaybackService", (new StringBuilder()).append(
                "onError()=======================>what=").append(what)
                .toString());
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                // Cleared first so nothing treats the new, unprepared player as ready.
                playerHolder.isPrepared = false;
                playerHolder.mediaPlayer.release();
                playerHolder.mediaPlayer = new MediaPlayer();
                playerHolder.mediaPlayer
                        .setWakeMode(playerHolder.service, 1);
                if (playerHolder.handler != null) {
                    playerHolder.handler.sendMessageDelayed(
                            playerHolder.handler.obtainMessage(3), 2000L);
                }
                return true;
            default:
                break;
        }
        Log.d("MultiPlayer", "!!!!!!!!!!!!!!!!!!!!perform broken file!!!!!!!!!!!11");
        Intent brokenIntent = new Intent("com.file.breken");
        playerHolder.service.sendBroadcast(brokenIntent);
        Log.d("MultiPlayer", "Error: " + what + "," + extra);
        return false;
    }
}
