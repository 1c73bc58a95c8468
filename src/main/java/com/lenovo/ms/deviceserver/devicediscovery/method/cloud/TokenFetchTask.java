package com.lenovo.ms.deviceserver.devicediscovery.method.cloud;

import android.os.Message;

import java.util.TimerTask;

/**
 * token fetch timer task
 */
// get Token
class TokenFetchTask extends TimerTask {
	final CheckoutService service;

	// constructor
	TokenFetchTask(CheckoutService service) {
		this.service = service;
	}

	@Override
	public void run() {
		// do timer work
		Message msg = service.handler.obtainMessage(4);
		service.handler.sendMessage(msg);
	}
}
