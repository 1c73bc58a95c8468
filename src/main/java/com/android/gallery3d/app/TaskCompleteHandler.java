/*
 * Handler on the given looper that runs the TaskRunner.Task carried by a message by calling
 * execute; it accepts only message code 2, checked by assertion.
 */
package com.android.gallery3d.app;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.gallery3d.util.Utils;

class TaskCompleteHandler extends Handler
{
    final TaskRunner owner;

    TaskCompleteHandler(TaskRunner runner, Looper looper)
    {
        super(looper);
        owner = runner;
    }

    @Override
    public void handleMessage(Message message)
    {
        Utils.assertTrue(message.what == 2);
        ((TaskRunner.Task)message.obj).execute();
    }
}
