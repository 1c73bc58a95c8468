/*
 * Runs TaskRecord.start on the looper this handler was built with. Each message must be code 2 and
 * carry the record as obj.
 */
package com.android.gallery3d.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.gallery3d.util.Utils;

class TaskStartHandler extends Handler {
    final TaskScheduler mOwner;

    TaskStartHandler(TaskScheduler owner, Looper looper) {
        super(looper);
        mOwner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        Utils.assertTrue(msg.what == 2);
        ((TaskScheduler.TaskRecord) msg.obj).start();
    }
}
