package com.android.gallery3d.app;

import android.view.MotionEvent;

import com.android.gallery3d.ui.ScrollView2;

/**
 * Forwards scroll callbacks to VideoPage: a tap to onItemClick, a press to onItemReady, a long
 * press to onIndexChanged, and the release to onRefresh.
 */
class ControllerGestureListener extends ScrollView2.ScrollListener {
    final VideoPage mOwner;

    ControllerGestureListener(VideoPage owner) {
        mOwner = owner;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float sx, float sy) {
        return mOwner.onFling(e1, e2, sx, sy);
    }

    @Override
    public void onItemSelected(int index) {
        mOwner.onItemClick(index);
    }

    @Override
    public void onScrollProgress(int progress, int limit) {
        mOwner.onScrollProgress(progress, limit);
    }

    @Override
    public void onIndexChanged(int index) {
        mOwner.onIndexChanged(index);
    }

    @Override
    public void onItemReady(int index) {
        mOwner.onItemReady(index);
    }

    @Override
    public void onSelectionChanged(int index) {
        mOwner.onRefresh(index);
    }
}
