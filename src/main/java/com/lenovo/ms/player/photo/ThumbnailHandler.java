package com.lenovo.ms.player.photo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs the loader's results (message obj) on the main thread.
 */
class ThumbnailHandler extends Handler {
    private final ThumbnailLoader loader;

    ThumbnailHandler(ThumbnailLoader loader) {
        super(Looper.getMainLooper());
        this.loader = loader;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.obj instanceof Runnable) {
            ((Runnable) msg.obj).run();
        }
    }
}
