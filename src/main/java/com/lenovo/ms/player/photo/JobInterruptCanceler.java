/*
 * CancelListener that logs, then interrupts the thread it was built with, waking that thread from
 * a wait or sleep.
 */
package com.lenovo.ms.player.photo;

import android.util.Log;

class JobInterruptCanceler
    implements PhotoUtils.CancelListener
{

    JobInterruptCanceler(Thread thread1)
    {
        thread = thread1;
    }

    @Override
    public void onCancel()
    {
    	Log.e("***", "JobContext  onCancel");
        thread.interrupt();
    }

    private final Thread thread;
}
