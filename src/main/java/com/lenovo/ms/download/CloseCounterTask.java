/*
 * Runnable that, while holding the client's monitor, decrements the shared counter on the given
 * DownloadServiceClient and unbinds the service once the counter drops to zero or below. A counter
 * already at zero is left untouched, so this task never pushes it negative.
 */
package com.lenovo.ms.download;

import android.util.Log;

class CloseCounterTask
    implements Runnable
{

    final DownloadServiceClient manager;

    CloseCounterTask(DownloadServiceClient downloadserviceclient)
    {
        manager = downloadserviceclient;
    }

    public void run()
    {
        synchronized (manager)
        {
            Log.i("Download", (new StringBuilder("Transmitting    close  handle     counter = ")).append(manager.counter).toString());
            if (manager.counter != 0)
            {
                manager.counter--;
                Log.i("Download", (new StringBuilder("Transmitting      close  handle     counter = ")).append(manager.counter).toString());
                if (manager.counter <= 0)
                    manager.unbindService();
            }
        }
    }
}
