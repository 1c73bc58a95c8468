/*
 * Timer task that calls releaseWakeLocks on the service, skipped when cancel() shows a repeating
 * schedule.
 */
package com.lenovo.ms.webserver.service;

import java.util.TimerTask;

class WakeLockCheckTask extends TimerTask
{
	WakeLockCheckTask(WebServerService webServerService)
	{
		super();
		service = webServerService;
	}

	public void run()
	{
		if(!cancel())
		{
			service.releaseWakeLocks();
		}
	}
	
	final WebServerService service;
	
}
