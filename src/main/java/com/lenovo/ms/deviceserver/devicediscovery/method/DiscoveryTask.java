/*
 * Runs goOffline then finish on a manager off the caller's thread, logging any exception.
 */
package com.lenovo.ms.deviceserver.devicediscovery.method;

class DiscoveryTask implements Runnable {
	final DiscoveryManager discovery;

	DiscoveryTask(DiscoveryManager discovery) {
		this.discovery = discovery;
	}

	@Override
	public void run() {
		try {
			discovery.goOffline();
			discovery.finish();
		} catch (Exception e) {
			DiscoveryManager.log.e(e.toString(), e);
		}
	}
}
