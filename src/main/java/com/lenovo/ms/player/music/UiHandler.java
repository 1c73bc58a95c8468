package com.lenovo.ms.player.music;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

/**
 * The screen's message handler: 1 refreshes the progress and queues the next refresh at the next
 * whole second, 4 shows a cover bitmap, 6 a resolved title, 7 the title of a selected track.
 */
class UiHandler extends Handler {
    final NowPlayingActivity activity;

    UiHandler(NowPlayingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            long position = activity.refreshProgress();
            activity.scheduleProgress(1000 - position % 1000);
            break;
        case 4:
            if (msg.obj != null) {
                activity.coverImage.setImageBitmap((Bitmap) msg.obj);
            }
            break;
        case 6:
            activity.controllerOverlay.setMediaTitle((String) msg.obj);
            break;
        case 7:
            activity.title = msg.getData().getString("title");
            activity.controllerOverlay.setMediaTitle(activity.title);
            break;
        default:
            break;
        }
    }
}
