package com.android.gallery3d.anim;

import com.android.gallery3d.ui.GLCanvas;

/**
 * The alpha goes from one value to another over the duration; apply() multiplies the canvas
 * alpha by it.
 */
public class FadeAnimation extends Animation {
    private final float from;
    private final float to;
    private float current;

    public FadeAnimation(float from, float to) {
        this.from = from;
        this.to = to;
        current = from;
    }

    @Override
    protected void onCalculate(float progress) {
        current = from + (to - from) * progress;
    }

    @Override
    public void apply(GLCanvas canvas) {
        canvas.multiplyAlpha(current);
    }
}
