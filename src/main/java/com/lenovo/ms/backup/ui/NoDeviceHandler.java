/*
 * Handler for the no-device view that switches its activity to view 3 on message 0 and ignores
 * every other message.
 */
package com.lenovo.ms.backup.ui;

import android.os.Handler;
import android.os.Message;

class NoDeviceHandler extends Handler {
	private final SyncViewNoDeviceFoundView owner;

	NoDeviceHandler(SyncViewNoDeviceFoundView syncViewNoDeviceFoundView) {
		owner = syncViewNoDeviceFoundView;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			this.owner.activity.showView(3);
			break;
		default:
			break;
		}
	}
}
