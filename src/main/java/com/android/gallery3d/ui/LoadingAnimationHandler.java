package com.android.gallery3d.ui;

import android.os.Message;

/**
 * Message 0 redraws the loading view and comes again every 100 ms while the view is shown.
 */
class LoadingAnimationHandler extends ThreadSafeHandler {
    private final LoadingView view;

    LoadingAnimationHandler(LoadingView view, GLRoot root) {
        super(root);
        this.view = view;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what != 0)
            return;
        view.invalidate();
        removeMessages(0);
        if (view.getVisibility() == GLView.VISIBLE && view.getGLRoot() != null)
            sendEmptyMessageDelayed(0, 100);
    }
}
