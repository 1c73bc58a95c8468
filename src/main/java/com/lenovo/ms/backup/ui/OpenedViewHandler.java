/*
 * Handler for the opened auto-sync view that calls refresh() on message 0 and ignores all other
 * messages. Unlike ClosedViewHandler, it does not check any running flag first.
 */
package com.lenovo.ms.backup.ui;

import android.os.Handler;
import android.os.Message;

class OpenedViewHandler extends Handler {
	private final SyncViewRelatedDeviceAutoSyncOpenedView owner;

	OpenedViewHandler(
			SyncViewRelatedDeviceAutoSyncOpenedView syncViewRelatedDeviceAutoSyncOpenedView) {
		owner = syncViewRelatedDeviceAutoSyncOpenedView;
	}
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what){
		case 0:
			this.owner.refresh();
			break;
		default:
			break;
		}		
	}
}
