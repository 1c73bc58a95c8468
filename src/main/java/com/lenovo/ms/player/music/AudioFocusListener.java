/*
 * Turns audio focus changes into pause and resume calls on the service. The service's
 * pausedByTransientLossOfFocus flag records whether a pause came from a temporary loss. A
 * permanent loss pauses and clears the flag. A transient loss, including the can-duck kind, pauses
 * and sets it. A gain resumes through resumeAfterFocusGain only when the flag is set and nothing
 * is playing.
 */
package com.lenovo.ms.player.music;

import android.media.AudioManager;
import android.util.Log;

class AudioFocusListener implements android.media.AudioManager.OnAudioFocusChangeListener {

    final MediaPlaybackService service;

    AudioFocusListener(MediaPlaybackService service) {
        this.service = service;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
                Log.v("MediaPlaybackService", "AudioFocus: received AUDIOFOCUS_LOSS");
                if (service.isPlaying()) {
                    // Clearing the flag here means a later AUDIOFOCUS_GAIN will not restart
                    // playback after a permanent loss.
                    service.pausedByTransientLossOfFocus = false;
                    service.pause();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Log.v("MediaPlaybackService",
                        "AudioFocus: received AUDIOFOCUS_LOSS_TRANSIENT");
                if (service.isPlaying()) {
                    service.pausedByTransientLossOfFocus = true;
                    service.pause();
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                Log.v("MediaPlaybackService", "AudioFocus: received AUDIOFOCUS_GAIN");
                if (!service.isPlaying() && service.pausedByTransientLossOfFocus) {
                    // Cleared before resuming so that a second gain in a row does not resume
                    // again.
                    service.pausedByTransientLossOfFocus = false;
                    service.resumeAfterFocusGain();
                }
                break;
            default:
                Log.e("MediaPlaybackService",
                        "Unknown audio focus change code");
        }
    }
}
