package com.lenovo.ms.cloudaccessagent;

import java.util.TimerTask;

class StopServiceTask extends TimerTask {
	final CloudAccessAgentService service;

	StopServiceTask(CloudAccessAgentService paramXuiService) {
		this.service = paramXuiService;
	}

	public void run() {
		if (service.uploadTasks.isEmpty() && service.queryTasks.isEmpty()) {
			service.stopSelf();
		}
	}
}
