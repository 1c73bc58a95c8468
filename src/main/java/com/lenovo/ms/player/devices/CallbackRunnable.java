/*
 * Packages a device id and its two tokens so a TokenCallback can be invoked later on whatever
 * thread runs this Runnable. run passes them to onTokens with the applied token before the issued
 * one.
 */
package com.lenovo.ms.player.devices;

import com.lenovo.ms.player.devices.TokenHost.TokenCallback;

class CallbackRunnable implements Runnable

{

	private final String deviceId;

	private final TokenCallback callback;

	private final String issuedToken;

	final MagicAppRegistry manager;

	private final String appliedToken;


	CallbackRunnable(MagicAppRegistry manager, TokenCallback callback,
			String deviceId, String appliedToken, String issuedToken)
	{
		this.manager = manager;
		this.callback = callback;
		this.deviceId = deviceId;
		this.appliedToken = appliedToken;
		this.issuedToken = issuedToken;
	}


	@Override
	public void run()
	{
		callback.onTokens(deviceId, appliedToken, issuedToken);
	}

}
