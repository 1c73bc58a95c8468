/*
 * GL-root handler that finishes a TaskRunner.Task by calling deliverResult; it accepts only
 * message code 1, while TaskCompleteHandler accepts only code 2.
 */
package com.android.gallery3d.app;

import android.os.Message;

import com.android.gallery3d.ui.GLRoot;
import com.android.gallery3d.ui.ThreadSafeHandler;
import com.android.gallery3d.util.Utils;

class TaskResultHandler extends ThreadSafeHandler
{
    final TaskRunner owner;

    TaskResultHandler(TaskRunner runner, GLRoot glRoot)
    {
        super(glRoot);
        owner = runner;
    }

    @Override
    public void handleMessage(Message message)
    {
        Utils.assertTrue(message.what == 1);
        ((TaskRunner.Task)message.obj).deliverResult();
    }
}
