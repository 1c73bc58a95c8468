package com.lenovo.ms.player.photo;

import android.view.MotionEvent;

/**
 * Feeds the viewer's touches to its tap/zoom detector and its swipe detector.
 */
class ImageTouchHandler {
    private final ViewImage viewImage;

    ImageTouchHandler(ViewImage viewImage) {
        this.viewImage = viewImage;
    }

    boolean onTouch(MotionEvent event) {
        if (viewImage.paused) {
            return false;
        }
        viewImage.gestureDetector.onTouchEvent(event);
        viewImage.gestureHandler.onTouchEvent(event);
        return true;
    }
}
