package com.lenovo.ms.deviceserver.devicediscovery.method.cloud;

import android.os.Handler;
import android.os.Message;

/**
 * checkout handler class to handle message.
 */
class CheckoutHandler extends Handler {
	final CheckoutService service;
	
	CheckoutHandler(CheckoutService service) {
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		// process incoming messages here
		switch (msg.what) {

		case 1:
			String token = (String) msg.obj;
			// Written only here, on the handler's thread. Later CHECKOUT commands read it.
			service.token = token;
			// now we do not startTimer
			break;
		case 2:
			service.startTokenTimer();
			break;
		case 3:
			service.startRetryTimer();
			break;
		case 4:
			service.fetchToken();
			break;
		default:
			break;
		}
	}

}
