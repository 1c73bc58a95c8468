/*
 * Thread that sleeps six seconds and then calls requestCancelDecode on the given
 * BitmapFactory.Options, aborting a decode still using them. Interrupting it during the sleep
 * skips the cancel.
 */
package com.lenovo.ms.player.photo;

import android.graphics.BitmapFactory;

class DecodeCancelThread extends Thread
{

    DecodeCancelThread(String name, BitmapFactory.Options options)
    {
        super(name);
        this.options = options;
    }

    @Override
    public void run()
    {
        try
        {
            Thread.sleep(6000L);
            options.requestCancelDecode();
        }
        catch (InterruptedException interruptedexception) { }
    }

    private final BitmapFactory.Options options;
}
