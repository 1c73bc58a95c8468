/*
 * Finishes TaskScheduler records. Each message must be code 1 and carry a TaskRecord, whose finish
 * runs here; any other code fails the assertion.
 */
package com.android.gallery3d.app;

import android.os.Message;

import com.android.gallery3d.ui.GLRoot;
import com.android.gallery3d.ui.ThreadSafeHandler;
import com.android.gallery3d.util.Utils;

class TaskFinishHandler extends ThreadSafeHandler {
    final TaskScheduler mOwner;

    TaskFinishHandler(TaskScheduler owner, GLRoot aRoot) {
        super(aRoot);
        mOwner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        Utils.assertTrue(msg.what == 1);
        ((TaskScheduler.TaskRecord) msg.obj).finish();
    }
}
