/*
 * Timer task that calls releaseWakeLocks once and logs whatever it throws; cancel() lets the body
 * run only for a one-shot schedule.
 */
package com.lenovo.ms.webserver.service;

import android.util.Log;

import java.util.TimerTask;

class WakeLockReleaseTask extends TimerTask
{
	WakeLockReleaseTask(WebServerService webServerService)
	{
		super();
		service = webServerService;
	}

	public void run()
	{
		if(!cancel())
		{
			try
			{
				service.releaseWakeLocks();
			}catch(Exception ex)
			{
				Log.i("wakelock","wakeLock.release()",ex);
			}
		}
	}
	
	final WebServerService service;
	
}
