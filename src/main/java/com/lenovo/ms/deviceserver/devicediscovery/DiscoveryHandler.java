package com.lenovo.ms.deviceserver.devicediscovery;

import android.os.Handler;
import android.os.Message;

/**
 * Delivers the friend events of FriendManager to its listeners on this Handler's thread: 2 a known
 * friend came online or went offline, 3 a friend was added or updated, 4 the encoded id of a
 * subscription request.
 */
class DiscoveryHandler extends Handler {
	final FriendManager owner;

	DiscoveryHandler(FriendManager manager) {
		this.owner = manager;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 2:
			this.owner.notifyUpdated((Friend) msg.obj);
			break;
		case 3:
			this.owner.notifyAdded((Friend) msg.obj);
			break;
		case 4:
			this.owner.notifyOnline((String) msg.obj);
			break;
		default:
			break;
		}
	}
}
