package com.lenovo.ms.player.photo;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touches on the viewer's root layout go to its ImageTouchHandler.
 */
class RootTouchListener implements View.OnTouchListener {
    private final ViewImage viewImage;
    private final ImageTouchHandler touchHandler;

    RootTouchListener(ViewImage viewImage, ImageTouchHandler touchHandler) {
        this.viewImage = viewImage;
        this.touchHandler = touchHandler;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return touchHandler.onTouch(event);
    }
}
