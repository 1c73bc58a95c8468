/*
 * SlotDataLoader calls this when a load pass begins and again when the pass ends.
 */
package com.android.gallery3d.app;

public interface LoadStateListener {
    void onLoadFinished();

    void onLoadStarted();
}
