/*
 * Runs the service's playback events. Message 1 is a track end. In one-shot mode (unless
 * oneShotDisabled is set), it replays the same path when repeatMode is 1 or 2 or shuffleMode is 1,
 * and otherwise marks playback complete. In multiple mode, it replays only on repeatMode 1 and
 * otherwise calls next(false). Message 2 releases the wakelock, message 3 advances or reports a
 * stop, and messages 4 and 100 fade the volume in from silence.
 */
package com.lenovo.ms.player.music;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class MediaPlayerHandler extends Handler {

    /**
     * Current fade level, shared by messages 4 and 100; it starts at 1.0 and is kept within 0 to
     * 1.
     */
    float volume = 1.0F;
    final MediaPlaybackService service;

    MediaPlayerHandler(MediaPlaybackService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        MusicUtils
                .debugLog((new StringBuilder())
                        .append("mMediaplayerHandler.handleMessage ")
                        .append(msg.what).toString());
        switch (msg.what) {
            case 1:
                if (service.oneShotMode && !MediaPlaybackService.oneShotDisabled) {
                    Log.d("MediaPlaybackService",
                            "one shot mode=====receive TRACK_END, path="
                                    + service.player.getPath());
                    Log.d("MediaPlaybackService",
                            "one shot mode=====receive TRACK_END, mRepeatMode="
                                    + service.repeatMode + " mShuffleMode="
                                    + service.shuffleMode);
                    boolean isHttp = false;
                    if (service.player != null) {
                        String playPath = service.player.getPath();
                        if (playPath != null && playPath.startsWith("http://")) {
                            isHttp = true;
                        }
                    }
                    if (service.repeatMode == 1
                            || service.repeatMode == 2
                            || service.shuffleMode == 1) {
                        Log
                                .d(
                                        "MediaPlaybackService",
                                        "one shot mode=====receive TRACK_END, repeat play");
                        // An http path is reopened with openAsync and gets no play() here;
                        // playback waits for the async-open-complete broadcast, which
                        // CommandReceiver answers with play().
                        if (isHttp) {
                            service.player.openAsync(service.player.getPath());
                        } else {
                            service.player.open(service.player.getPath(),
                                    service.oneShotMode);
                            service.play();
                        }
                    } else {
                        Log.d("MediaPlaybackService",
                                "one shot mode=====receive TRACK_END, play complete");
                        // With no repeat or shuffle, one-shot mode does not advance; it clears
                        // isSupposedToBePlaying and sends playbackcomplete.
                        service.isSupposedToBePlaying = false;
                        service.notifyChange("com.lenovo.leos.lephone.music.playbackcomplete");
                    }
                } else {
                    Log.d("MediaPlaybackService",
                            "multiple mode=====receive TRACK_END, path="
                                    + service.player.getPath());
                    // Here only repeatMode 1 replays the same path; repeatMode 2 and shuffle both
                    // go to next(false).
                    if (service.repeatMode == 1) {
                        if (service.player != null) {
                            service.player.open(service.player
                                    .getPath(), service.oneShotMode);
                            service.play();
                        }
                    } else
                        service.next(false);
                }
                break;
            case 2:
                // Matches the acquire(30000) in CompletionListener, so the lock is freed before
                // its timeout.
                service.wakeLock.release();
                break;

            case 3:
                Log
                        .d(
                                "MediaPlaybackService",
                                "mMediaPlayerHandler->handlerMessage=======================>mIsSupporsedToBePlaying");
                // Advances only if playback was meant to continue; otherwise the playback listener
                // is told that playback stopped.
                if (service.isSupposedToBePlaying) {
                    service.next(true);
                } else
                    service.playbackListener.onPlaybackStopped();
                break;
            case 4:
                // The fade is started only when nothing is playing, so a track that is already
                // playing is never muted by this message.
                if (!service.isPlaying()) {
                    volume = 0.0f;
                    service.player.setVolume(0.0f);
                    service.play();
                    Log.i("ccccc", "in MediaPlaybackService gain audioFocus ______________________");
                    service.mediaplayerHandler.sendEmptyMessageDelayed(100, 10);
                }
                break;
            case 100:
                // Fade the volume in step by step.
                volume += 0.01f;
                if (volume < 1.0f) {
                    service.mediaplayerHandler.sendEmptyMessageDelayed(100, 10);
                } else {
                    // Clamped because repeated float additions can go slightly past 1.0.
                    volume = 1.0f;
                }
                service.player.setVolume(volume);
                break;
        }
    }
}
