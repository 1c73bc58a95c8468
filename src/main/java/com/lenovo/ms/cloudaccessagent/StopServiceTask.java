/*
 * Timer callback that stops the service after the idle delay, but only if no upload or query task
 * has started since the timer was scheduled.
 */
package com.lenovo.ms.cloudaccessagent;

import java.util.TimerTask;

class StopServiceTask extends TimerTask {
	final CloudAccessAgentService service;

	StopServiceTask(CloudAccessAgentService service) {
		this.service = service;
	}

	public void run() {
		if (service.uploadTasks.isEmpty() && service.queryTasks.isEmpty()) {
			service.stopSelf();
		}
	}
}
