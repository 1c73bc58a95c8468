package com.lenovo.ms.deviceserver.devicediscovery.method;

/**
 * One discovery channel (cloud, LAN, XMPP) as DiscoveryManager drives it.
 */
public interface DiscoveryMethod {

	public void start();

	public void restart();

	public void stop();

	public boolean isRunning();

	public void goOffline();

	public void goOnline();

	public void reconnect();
}
