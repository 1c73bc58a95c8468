package com.lenovo.ms.show.video.util;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches the storage of an activity's videos: eject and scanner-finished broadcasts reach the
 * listener while the monitor is registered.
 */
public class MediaMonitor {

    public interface MediaListener {
        void onMediaEvent(String action);
    }

    final Activity activity;
    /** VideoActionReceiver hands each action on through this field. */
    final MediaMonitor playbackService = this;
    private final VideoActionReceiver receiver;
    private MediaListener listener;

    public MediaMonitor(Activity activity) {
        this.activity = activity;
        receiver = new VideoActionReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        filter.addDataScheme("file");
        activity.registerReceiver(receiver, filter);
    }

    public void setListener(MediaListener listener) {
        this.listener = listener;
    }

    void handleAction(String action) {
        if (listener != null) {
            listener.onMediaEvent(action);
        }
    }

    public void release() {
        activity.unregisterReceiver(receiver);
        listener = null;
    }
}
