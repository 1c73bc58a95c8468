package com.lenovo.ms.player.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The image view of the photo viewer; the trackball pans a zoomed image when enabled.
 */
public class ImageViewTouch extends ImageViewTouchBase {
    private boolean trackballScroll;

    public ImageViewTouch(Context context) {
        super(context);
    }

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableTrackballScroll(boolean enable) {
        trackballScroll = enable;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        if (trackballScroll && getScale() > 1.0F) {
            panBy(-event.getX() * 10.0F, -event.getY() * 10.0F);
            return true;
        }
        return super.onTrackballEvent(event);
    }
}
