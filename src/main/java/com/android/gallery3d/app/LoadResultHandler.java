package com.android.gallery3d.app;

import android.os.Message;

import com.android.gallery3d.ui.GLRoot;
import com.android.gallery3d.ui.ThreadSafeHandler;
import com.android.gallery3d.util.Utils;

/**
 * Main-side handler of SlidingWindowLoader. It accepts only message 1, whose obj must be a
 * LoadingJob, and commits that job's result.
 */
class LoadResultHandler extends ThreadSafeHandler {

    final SlidingWindowLoader owner;

    LoadResultHandler(SlidingWindowLoader owner, GLRoot root) {
        super(root);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message message) {
        Utils.assertTrue(message.what == 1);
        ((SlidingWindowLoader.LoadingJob) message.obj).commit();
    }
}
