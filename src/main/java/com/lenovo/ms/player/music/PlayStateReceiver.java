package com.lenovo.ms.player.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Follows the playback service's state broadcasts, the headset button and broken files on the
 * screen.
 */
class PlayStateReceiver extends BroadcastReceiver {
    final NowPlayingActivity activity;

    PlayStateReceiver(NowPlayingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.lenovo.leos.lephone.music.playbackcomplete".equals(action)) {
            activity.saveProgress(true);
            activity.controllerOverlay.showEnded();
        } else if ("com.android.headset.playPause".equals(action)) {
            activity.onPauseRequest();
        } else if ("com.file.breken".equals(action)) {
            activity.messageHandler.post(new BrokenFileToast(this));
        } else {
            // playstatechanged, metachanged, asyncopencomplete
            activity.updatePlayButton();
            activity.requestProgressUpdate();
        }
    }
}
