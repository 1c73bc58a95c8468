package com.android.gallery3d.ui;

import android.view.MotionEvent;

/**
 * Told when a touch gesture on a view starts, ends or is cancelled, and asked first about flings.
 */
public interface GestureListener {
    public void onGestureStart();

    public void onGestureEnd();

    public void onGestureCancel();

    /** True when the fling was taken. */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
