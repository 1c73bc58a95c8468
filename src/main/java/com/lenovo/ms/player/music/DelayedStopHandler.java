/*
 * On any message, saves state and stops the service, but only when it is idle. Idle means it is
 * not playing, not paused by a transient focus loss, not in use, and has no track-end message
 * (what 1) waiting on its mediaplayer handler.
 */
package com.lenovo.ms.player.music;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

class DelayedStopHandler extends Handler {

    final MediaPlaybackService service;

    DelayedStopHandler(MediaPlaybackService service) {
        this.service = service;
    }

    public void handleMessage(Message msg) {
        if (service.isPlaying() || service.pausedByTransientLossOfFocus || service.serviceInUse) {
            return;
        }
        // A queued message 1 means a track end has not been handled yet, and that handling may
        // start another track; stopping now would cut it off.
        if (service.mediaplayerHandler.hasMessages(1)) {
            return;
        }
        Log
                .d(
                        "MediaPlaybackService",
                        "mDelayedStopHandler->handleMessage()==================");
        service.saveState(true);
        service.stopSelf(service.serviceStartId);
    }
}
