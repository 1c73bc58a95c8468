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
        synchronized (DownloadServiceClient.lock)
        {
            Log.i("Download", (new StringBuilder("Transmitting    close  handle     counter = ")).append(manager.handleCounter).toString());
            if (manager.handleCounter != 0)
            {
                manager.handleCounter--;
                Log.i("Download", (new StringBuilder("Transmitting      close  handle     counter = ")).append(manager.handleCounter).toString());
                if (manager.handleCounter <= 0)
                    manager.unbindService();
            }
        }
    }
}
