/*
 * Runs every 30 s on CloudDiscovery's discovery timer. It logs an online message for the local
 * device, then checks the device in with CloudApi.checkin.
 */
package com.lenovo.ms.deviceserver.devicediscovery.method.cloud;

import com.lenovo.ms.deviceserver.devicediscovery.Device;
import com.lenovo.ms.deviceserver.devicediscovery.json.MessageBuilder;

import java.util.TimerTask;

/**
 * discovery timer task
 */
// periodically report status
class DiscoveryTimerTask extends TimerTask {
	final CloudDiscovery owner;

	// constructor
	DiscoveryTimerTask(CloudDiscovery owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// do the real timer work
		Device device = owner.deviceCache.getLocalDevice().getDevice();

		CloudDiscovery.LOG.i("Timer Mode");
		// Built only for the log; checkin sends its own message from
		// MessageBuilder.buildEnhanceMessage.
		String msgsend = MessageBuilder.buildOnlineMessage(device);
		CloudDiscovery.LOG.i("startTimerMode msgsend = "
				+ msgsend);

		// The result is ignored; a failed checkin just waits for the next run.
		CloudApi.checkin(owner.context, owner.deviceCache.getLocalDevice());
	}
}
