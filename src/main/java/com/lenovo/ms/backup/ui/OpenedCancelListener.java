/*
 * Click handler on the opened auto-sync view that stores the bound device as SyncDeviceManager's
 * current device and then switches to view 6. It takes the same steps as CancelSyncListener does
 * for the closed view.
 */
package com.lenovo.ms.backup.ui;

import android.view.View;

import com.lenovo.ms.backup.SyncDeviceManager;

class OpenedCancelListener implements View.OnClickListener {
	private final SyncViewRelatedDeviceAutoSyncOpenedView owner;

	OpenedCancelListener(
			SyncViewRelatedDeviceAutoSyncOpenedView syncViewRelatedDeviceAutoSyncOpenedView) {
		owner = syncViewRelatedDeviceAutoSyncOpenedView;
	}

	@Override
	public void onClick(View v) {
		SyncDeviceManager.getInstance().setCurrentDevice(
				this.owner.boundDevice.device);
		this.owner.activity.showView(6);
	}
}
