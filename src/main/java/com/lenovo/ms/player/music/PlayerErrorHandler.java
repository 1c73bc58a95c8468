/*
 * Handles three error messages for the playback service, using state held by ErrorHandlerHolder.
 * Message 1 stops the service, shows a short broken-file toast unless suppressErrorToast is set,
 * and queues message 2 on the holder's error handler two seconds later. Message 2 calls
 * skipTrack(false) only if a player exists, is still uninitialized, and no message 1 is in
 * progress. Message 3 stops, reopens the current track, resumes if it had been playing, and sends
 * a metadata-changed notification.
 */
package com.lenovo.ms.player.music;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.lenovo.ms.LocalPlayerResProxy;

class PlayerErrorHandler extends Handler {

    final MediaPlaybackService.ErrorHandlerHolder holder;
    /**
     * True only while message 1 runs; message 2 skips a track only while it is false.
     */
    private boolean handlingError;

    PlayerErrorHandler(MediaPlaybackService.ErrorHandlerHolder holder) {
        this.handlingError = false;
        this.holder = holder;
    }

    @Override
    public void handleMessage(Message msg) {
        Log.d("MediaPlaybackService", (new StringBuilder()).append(
                "mMultiplePlayerErrorHandler =============>").append(msg.what)
                .toString());
        if (msg.what == 1) {
            handlingError = true;
            holder.service.stop(true);
            if (!holder.suppressErrorToast) {
                Log
                        .d(
                                "MediaPlaybackService",
                                (new StringBuilder()).append("mContext@@@@@@@@@@@@@@@")
                                        .append(holder.context).toString());
                // Duration 0 is Toast.LENGTH_SHORT.
                Toast
                        .makeText(
                                holder.context,
                                LocalPlayerResProxy.get_music_string_msplayer_music_broken_file(),
                                0).show();
            }
            Message message = holder.errorHandler.obtainMessage(2);
            // The 2000 ms delay means the uninitialized-player check in message 2 runs two seconds
            // after the stop.
            holder.errorHandler.sendMessageDelayed(message, 2000L);
            handlingError = false;
        } else if (msg.what == 2) {
            Log.i("MediaPlaybackService", (new StringBuilder())
                    .append("mPlayer is null??").append(holder.player).toString());
            if (holder.player != null && !holder.player.isInitialized() && !handlingError) {
                holder.skipTrack(false);
            }
        } else if (msg.what == 3) {
            // Read before stop(false) so that play() after the reopen happens only if a track was
            // playing when the message arrived.
            boolean bWasPlaying = holder.service.isPlaying();
            holder.service.stop(false);
            holder.reopenCurrent();
            if (bWasPlaying) {
                holder.service.play();
            }
            holder.service.notifyChange("com.lenovo.leos.lephone.music.metachanged");
        }
    }
}
