package com.lenovo.ms.player.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Mirrors the render server's audio commands on the screen; the playback service carries them out
 * through its own CommandReceiver. QUIT_PLAYING closes the screen.
 */
class NowPlayingCommandReceiver extends BroadcastReceiver {
    final NowPlayingActivity activity;

    NowPlayingCommandReceiver(NowPlayingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.lenovo.ms.renderserver.intent.action.command.QUIT_PLAYING".equals(action)) {
            activity.finish();
            return;
        }
        if ("com.lenovo.ms.renderserver.intent.action.command.PAUSE".equals(action)
                || "com.lenovo.ms.renderserver.intent.action.command.STOP".equals(action)) {
            activity.controllerOverlay.showPaused();
        } else if ("com.lenovo.ms.renderserver.intent.action.command.PLAY".equals(action)
                || "com.lenovo.ms.renderserver.intent.action.command.RESUME".equals(action)) {
            activity.controllerOverlay.showPlaying();
        }
        activity.updatePlayButton();
        activity.requestProgressUpdate();
    }
}
