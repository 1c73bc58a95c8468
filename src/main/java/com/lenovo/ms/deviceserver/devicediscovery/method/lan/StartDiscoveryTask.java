/*
 * Timer task, run every 40 s, that begins a discovery round only when none is in progress. It
 * refreshes the local device info, sends requests, starts the 15 s countdown, marks the cache
 * refresh and sets started, which DiscoveryCountdown clears. For example, a round starting at 0 s
 * ends at 15 s, and the next starts at 40 s.
 */
package com.lenovo.ms.deviceserver.devicediscovery.method.lan;

import com.lenovo.ms.deviceserver.devicediscovery.util.DeviceUtility;

import java.util.TimerTask;

class StartDiscoveryTask extends TimerTask {
	final MulticastDiscovery owner;

	StartDiscoveryTask(MulticastDiscovery owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void run() {
		if (!owner.started) {
			DeviceUtility.fillDeviceInfo(owner.deviceCache.getLocalDevice(),
					owner.context);
			owner.announceSelf();
			owner.countdown.start();
			owner.deviceCache.startRefresh();
			owner.started = true;
		}

	}

}
