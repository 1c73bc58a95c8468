/*
 * Click handler on the closed auto-sync view that first makes its bound device the
 * SyncDeviceManager current device and then switches the activity to view 6, so the device is
 * already current when that view appears.
 */
package com.lenovo.ms.backup.ui;

import android.view.View;

import com.lenovo.ms.backup.SyncDeviceManager;

class CancelSyncListener implements View.OnClickListener {
	private final SyncViewRelatedDeviceAutoSyncClosedView owner;

	CancelSyncListener(
			SyncViewRelatedDeviceAutoSyncClosedView syncViewRelatedDeviceAutoSyncClosedView) {
		owner = syncViewRelatedDeviceAutoSyncClosedView;
	}

	@Override
	public void onClick(View v) {
		SyncDeviceManager.getInstance().setCurrentDevice(
				this.owner.boundDevice.device);
		this.owner.activity.showView(6);
	}
}
