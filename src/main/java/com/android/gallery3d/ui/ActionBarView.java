package com.android.gallery3d.ui;

import android.content.Context;

/**
 * The plain backdrop a page lays out under its other views, filling its bounds with the page
 * colour.
 */
public class ActionBarView extends GLView {
    private static final int BACKGROUND_COLOR = 0xffe7e9ea;

    public ActionBarView(Context context) {
    }

    @Override
    protected void onRender(GLCanvas canvas) {
        canvas.fillRect(0, 0, getWidth(), getHeight(), BACKGROUND_COLOR);
        super.onRender(canvas);
    }
}
