/*
 * Timer task that stops the web server service through stopService, but only when its bindCount is
 * zero at the moment the task runs.
 */
package com.lenovo.ms.webserver.service;

import android.content.Intent;

import java.util.TimerTask;

class IdleStopTask extends TimerTask
{

	IdleStopTask(WebServerService webServerService)
	{
		super();
		service = webServerService;
	}

	public void run()
	{
		if (service.bindCount == 0)
		{
			Intent intent = new Intent(service, com.lenovo.ms.webserver.service.WebServerService.class);
			service.stopService(intent);
		}
	}

	final WebServerService service;
}
