/*
 * Timeout thread that sleeps six seconds and then cancels the given JobContext. Interrupting it
 * during the sleep skips the cancel.
 */
package com.lenovo.ms.player.photo;

class JobTimeoutThread extends Thread
{

    JobTimeoutThread(String name, PhotoUtils.JobContext jobContext)
    {
        super(name);
        job = jobContext;
    }

    @Override
    public void run()
    {
        try
        {
            Thread.sleep(6000L);
            job.cancel();
        }
        catch (InterruptedException interruptedexception) { }
    }

    private final PhotoUtils.JobContext job;
}
