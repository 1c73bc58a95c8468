/*
 * Retry button for the no-device view: each click switches the owning activity back to view 2.
 */
package com.lenovo.ms.backup.ui;

import android.view.View;

class NoDeviceRetryListener implements View.OnClickListener {
	private final SyncViewNoDeviceFoundView owner;

	NoDeviceRetryListener(SyncViewNoDeviceFoundView syncViewNoDeviceFoundView) {
		owner = syncViewNoDeviceFoundView;
	}

	@Override
	public void onClick(View v) {
		this.owner.activity.showView(2);
	}
}
