/*
 * When MediaPlayer finishes preparing, marks the holder's player as prepared and sends an
 * asyncopencomplete notification through notifyChange. Unless isEndPlayerNumber is set, it also
 * broadcasts the same action, which CommandReceiver answers by calling play(). Last, it sets the
 * static asyncOpenCompleted flag.
 */
package com.lenovo.ms.player.music;

import android.content.Intent;
import android.media.MediaPlayer;

class PreparedListener implements MediaPlayer.OnPreparedListener {

    final MediaPlaybackService.PreparedPlayerState playerHolder;

    PreparedListener(MediaPlaybackService.PreparedPlayerState playerHolder) {
        this.playerHolder = playerHolder;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        System.out.println("onPrepared11111.................................");
        playerHolder.isPrepared = true;
        playerHolder.service.notifyChange("com.lenovo.leos.lephone.music.asyncopencomplete");
        System.out
                .println("onPrepared11111.................................isEndPlayerNumber:"
                        + MediaPlaybackService.isEndPlayerNumber);
        // When isEndPlayerNumber is true, the explicit broadcast is skipped, so this listener does
        // not trigger CommandReceiver's play().
        if (MediaPlaybackService.isEndPlayerNumber == false) {
            Intent asyncOpenComIntent = new Intent(
                    "com.lenovo.leos.lephone.music.asyncopencomplete");
            playerHolder.service.sendBroadcast(asyncOpenComIntent);
        }
        MediaPlaybackService.asyncOpenCompleted = true;
    }
}
