/*
 * Handles three error messages for the playback service, using the player, context, flags and
 * error handler held by AltErrorHandlerHolder. Message 1 stops the service, shows the broken-file
 * toast unless suppressErrorToast is set, and queues message 2 on the holder's error handler two
 * seconds later. Message 2 calls skipTrack(false) only if the player is still uninitialized and no
 * message 1 is in progress. Message 3 stops, reopens the current track, resumes if it had been
 * playing, and sends a metadata-changed notification.
 */
package com.lenovo.ms.player.music;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lenovo.ms.LocalPlayerResProxy;

class AltPlayerErrorHandler extends Handler {

    final MediaPlaybackService.AltErrorHandlerHolder holder;
    /**
     * Set true only while message 1 runs; message 2 skips a track only while this is false.
     */
    private boolean handlingError;

    AltPlayerErrorHandler(MediaPlaybackService.AltErrorHandlerHolder holder) {
        this.handlingError = false;
        this.holder = holder;
    }

    public void handleMessage(Message msg) {
        Log.d("MediaPlaybackService", (new StringBuilder()).append(
                "mMultiplePlayerErrorHandler =============>").append(msg.what)
                .toString());
        if (msg.what == 1) {
            handlingError = true;
            holder.service.stop(true);
            if (!holder.suppressErrorToast)
                MusicUtils
                        .showToast(
                                holder.context,
                                LocalPlayerResProxy.get_music_string_msplayer_music_broken_file());
            Message message = holder.errorHandler.obtainMessage(2);
            holder.errorHandler.sendMessageDelayed(message, 2000L);
            handlingError = false;
        } else if (msg.what == 2) {
            if (!holder.player.isInitialized() && !handlingError)
                holder.skipTrack(false);
        } else if (msg.what == 3) {
            // Read before stop(false) so that play() after the reopen happens only if a track was
            // playing when the message arrived.
            boolean bWasPlaying = holder.service.isPlaying();
            holder.service.stop(false);
            holder.reopenCurrent();
            if (bWasPlaying)
                holder.service.play();
            holder.service.notifyChange("com.lenovo.leos.lephone.music.metachanged");
        }
    }
}
