package com.android.gallery3d.anim;

import com.android.gallery3d.ui.GLCanvas;

/**
 * A change over duration milliseconds from start(); update(time) moves it on and returns true
 * while it runs. Subclasses apply their progress to a canvas.
 */
public abstract class Animation {
    private static final long NO_ANIMATION = -1;
    private static final long ANIMATION_START = -2;

    private long startTime = NO_ANIMATION;
    private int duration;

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void start() {
        startTime = ANIMATION_START;
    }

    public boolean isActive() {
        return startTime != NO_ANIMATION;
    }

    public boolean update(long currentTime) {
        if (startTime == NO_ANIMATION)
            return false;
        if (startTime == ANIMATION_START)
            startTime = currentTime;
        int elapsed = (int) (currentTime - startTime);
        float progress = duration <= 0 ? 1f : Math.min(1f, Math.max(0f, (float) elapsed / duration));
        onCalculate(progress);
        if (progress >= 1f)
            startTime = NO_ANIMATION;
        return startTime != NO_ANIMATION;
    }

    protected abstract void onCalculate(float progress);

    public abstract void apply(GLCanvas canvas);
}
