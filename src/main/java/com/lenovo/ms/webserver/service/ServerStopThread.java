/*
 * Thread that shuts a Jetty server down off the caller's thread, stopping it and then blocking in
 * join until its threads end; any failure is only logged.
 */
package com.lenovo.ms.webserver.service;

import android.util.Log;

import org.mortbay.jetty.Server;

class ServerStopThread extends Thread
{

	ServerStopThread(WebServerDeployer webServerDeployer, Server server)
	{
		super();
		owner = webServerDeployer;
		this.server = server;
	}

	public void run()
	{
		if (server != null)
		{
			try
			{
				server.stop();
				server.join();
			} catch (Exception e)
			{
				Log.e(WebServerDeployer.logTag, e.getMessage(), e);
			}
		}
	}

	private final WebServerDeployer owner;
	private final Server server;
}
