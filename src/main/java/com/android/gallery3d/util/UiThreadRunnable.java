package com.android.gallery3d.util;

import android.app.Activity;

/**
 * Shows or hides the activity's indeterminate progress indicator; posted by
 * Utils.postOnUiThread when a page starts or finishes loading.
 */
class UiThreadRunnable implements Runnable {
    private final Activity activity;
    private final boolean visible;

    UiThreadRunnable(Activity activity, boolean visible) {
        this.activity = activity;
        this.visible = visible;
    }

    @Override
    public void run() {
        activity.setProgressBarIndeterminateVisibility(visible);
    }
}
