/*
 * Relays each scroll-view callback to the owning FilePage. Most go to methods of the same name,
 * but three are renamed: progress goes to scrollTo, an index change goes to confirmDownload and a
 * ready item goes to onItemClick.
 */
package com.android.gallery3d.app;

import android.view.MotionEvent;

import com.android.gallery3d.ui.ScrollView2;

class ActivityGestureListener extends ScrollView2.ScrollListener {
    final FilePage mOwner;

    ActivityGestureListener(FilePage owner) {
        mOwner = owner;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float sx, float sy) {
        return mOwner.onFling(e1, e2, sx, sy);
    }

    @Override
    public void onItemSelected(int index) {
        mOwner.onItemSelected(index);
    }

    @Override
    public void onScrollProgress(int progress, int limit) {
        mOwner.scrollTo(progress, limit);
    }

    @Override
    public void onIndexChanged(int index) {
        // An index change makes the owner confirm a download; it is not only a position update.
        mOwner.confirmDownload(index);
    }

    @Override
    public void onItemReady(int index) {
        mOwner.onItemClick(index);
    }

    @Override
    public void onSelectionChanged(int index) {
        mOwner.onSelectionChanged(index);
    }
}
