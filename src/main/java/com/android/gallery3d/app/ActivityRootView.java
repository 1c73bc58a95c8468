/*
 * Root GL view for a CloudDownloadPage. It stretches the page's content pane over its own bounds,
 * clears the buffer before drawing children, and treats a finger lift as the signal to start the
 * page.
 */
package com.android.gallery3d.app;

import android.view.MotionEvent;

import com.android.gallery3d.ui.GLCanvas;
import com.android.gallery3d.ui.GLView;

class ActivityRootView extends GLView {
    final CloudDownloadPage mOwner;

    ActivityRootView(CloudDownloadPage owner) {
        mOwner = owner;
    }

    @Override
    protected void onLayout(boolean b, int left, int top, int aRight, int bottom) {
        // The pane is placed relative to this view, so it starts at 0,0 and takes this view's
        // width and height.
        mOwner.contentPane.setBounds(0, 0, aRight - left, bottom - top);
    }

    @Override
    protected boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            mOwner.pushSelf();
        }
        // Every event is reported as handled, whether or not it was an UP.
        return true;
    }

    @Override
    protected void onRender(GLCanvas canvas) {
        canvas.clearBuffer();
        super.onRender(canvas);
    }
}
