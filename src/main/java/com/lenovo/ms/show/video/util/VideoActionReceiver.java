/*
 * Broadcast receiver that passes each intent's action string to the MediaMonitor's playback
 * service. Nothing is forwarded while the monitor's activity reports load state 2, and intents
 * without an action are dropped.
 */
package com.lenovo.ms.show.video.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lenovo.ms.show.video.app.VideoListActivity;

class VideoActionReceiver extends BroadcastReceiver {

    final MediaMonitor manager;

    VideoActionReceiver(MediaMonitor manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (((VideoListActivity) manager.activity).getLoadState() == 2) {
            return;
        }
        String action = intent.getAction();
        if (action != null) {
            manager.playbackService.handleAction(action);
        }
    }

}
