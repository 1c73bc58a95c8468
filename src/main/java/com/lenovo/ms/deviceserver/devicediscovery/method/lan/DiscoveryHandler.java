/*
 * Moves received datagrams onto the handler's thread: a code-1 message carries a bundle with the
 * sender's "ip" and the raw "message" text and is passed to MulticastDiscovery.dispatchMessage,
 * while other codes are ignored.
 */
package com.lenovo.ms.deviceserver.devicediscovery.method.lan;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class DiscoveryHandler extends Handler {
	final MulticastDiscovery owner;

	DiscoveryHandler(MulticastDiscovery owner) {
		super();
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 1:
			Bundle bundle = msg.getData();
			// "ip" is missing when the packet had no source address, so null can reach
			// dispatchMessage.
			owner.dispatchMessage(bundle.getString("ip"), bundle.getString("message"));
			break;
		default:
			break;
		}

	}
}
