/*
 * Timer task whose every run calls the service's retryFailedUploads.
 */
package com.lenovo.ms.sync;

import java.util.TimerTask;

class PeriodicSyncTask extends TimerTask
{

	final MediaSyncService service;

	PeriodicSyncTask(MediaSyncService service)
	{
		super();
		this.service = service;
	}

	@Override
	public void run()
	{
		service.retryFailedUploads(service);
	}
}
