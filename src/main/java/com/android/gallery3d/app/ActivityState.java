/*
 * Base for a page run by a GalleryHost. attach supplies the host and the argument bundle, and the
 * lifecycle hooks are empty defaults for subclasses to override. resumeState hands over any result
 * waiting in mPendingResult and then calls onStateResumed. setContentPane and pushSelf both go
 * through the host, so attach must come first.
 */
package com.android.gallery3d.app;

import android.content.Intent;
import android.os.Bundle;

import com.android.gallery3d.ui.GLView;

public abstract class ActivityState {
    protected GalleryHost mActivity;
    protected Bundle mData;
    protected int mFlags;
    protected ResultInfo mPendingResult;
    protected ResultInfo mResult;

    /**
     * Holds one result: the request code, the result code (0 until set) and the data intent.
     */
    protected static class ResultInfo {
        public int requestCode;
        public Intent resultData;
        public int resultCode = 0;

        protected ResultInfo() {}
    }

    protected void setContentPane(GLView pane) {
        mActivity.getRootView().setContentPane(pane);
    }

    protected ActivityState() {}

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {}

    /**
     * Without an mResult the values are silently dropped.
     */
    protected void setResult(int resultCode, Intent data) {
        if (mResult != null) {
            mResult.resultCode = resultCode;
            mResult.resultData = data;
        }
    }

    protected void pushSelf() {
        mActivity.getDetails().startState(this);
    }

    protected void onPause() {}

    protected void onCreateState(Bundle data, Bundle storedState) {}

    protected void onResume() {}

    protected void onSaveState(Bundle data) {}

    protected void onStateResumed() {}

    public Bundle getData() {
        return mData;
    }

    void resumeState() {
        if (mPendingResult != null) {
            ResultInfo resultInfo = mPendingResult;
            // The field is cleared before the callback, so a pending result is delivered at most
            // once.
            mPendingResult = null;
            onActivityResult(resultInfo.requestCode, resultInfo.resultCode, resultInfo.resultData);
        }
        onStateResumed();
    }

    void attach(GalleryHost activity, Bundle data) {
        mActivity = activity;
        mData = data;
    }
}
