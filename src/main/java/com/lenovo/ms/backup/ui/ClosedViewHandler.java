/*
 * Handler for the closed auto-sync view: message 0 refreshes its views and message 1 hides the
 * cover layout. Every message is dropped while the owner's running flag is false.
 */
package com.lenovo.ms.backup.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class ClosedViewHandler extends Handler {
	private final SyncViewRelatedDeviceAutoSyncClosedView owner;

	ClosedViewHandler(
			SyncViewRelatedDeviceAutoSyncClosedView syncViewRelatedDeviceAutoSyncClosedView) {
		owner = syncViewRelatedDeviceAutoSyncClosedView;
	}

	@Override
	public void handleMessage(Message msg) {
		if (this.owner.running) {
			switch (msg.what) {
			case 0: // 刷新数据
				this.owner.updateViews();
				break;
			case 1: // 隐藏提示
				this.owner.coverLayout
						.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}
}
