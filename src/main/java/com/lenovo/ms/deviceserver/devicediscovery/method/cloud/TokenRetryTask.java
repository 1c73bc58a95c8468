package com.lenovo.ms.deviceserver.devicediscovery.method.cloud;

import android.os.Message;

import java.util.TimerTask;

/**
 * token fetch retry timer task
 */
// get Token
class TokenRetryTask extends TimerTask {
	final CheckoutService service;

	// constructor
	TokenRetryTask(CheckoutService service) {
		this.service = service;
	}

	@Override
	public void run() {
		// do timer work
		Message msg = service.handler.obtainMessage(4);
		service.handler.sendMessage(msg);
	}
}
