package com.android.gallery3d.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.gallery3d.util.Utils;

/**
 * Background handler of SlidingWindowLoader. It accepts only message 2, whose obj must be a
 * LoadingJob, and loads that job's next set on this handler's looper.
 */
class LoadWorkerHandler extends Handler {

    final SlidingWindowLoader owner;

    LoadWorkerHandler(SlidingWindowLoader owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message message) {
        Utils.assertTrue(message.what == 2);
        ((SlidingWindowLoader.LoadingJob) message.obj).loadNext();
    }
}
