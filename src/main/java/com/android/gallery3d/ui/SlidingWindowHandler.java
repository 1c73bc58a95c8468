package com.android.gallery3d.ui;

import android.os.Message;

/**
 * AlbumSlidingWindow's handler: code 0 finishes the load of the display item in obj, with the
 * render thread locked.
 */
class SlidingWindowHandler extends ThreadSafeHandler {

    SlidingWindowHandler(AlbumSlidingWindow window, GLRoot root) {
        super(root);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 0) {
            ((AlbumSlidingWindow.AlbumDisplayItem) message.obj).finishLoad();
        }
    }
}
