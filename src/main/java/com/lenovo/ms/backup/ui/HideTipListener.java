/*
 * Click handler that hides the closed view's cover layout with View.GONE. It has the same effect
 * as ClosedViewHandler message 1, but without checking the running flag.
 */
package com.lenovo.ms.backup.ui;

import android.view.View;

class HideTipListener implements View.OnClickListener {
	private final SyncViewRelatedDeviceAutoSyncClosedView owner;

	HideTipListener(
			SyncViewRelatedDeviceAutoSyncClosedView syncViewRelatedDeviceAutoSyncClosedView) {
		owner = syncViewRelatedDeviceAutoSyncClosedView;
	}

	@Override
	public void onClick(View v) {
		this.owner.coverLayout
				.setVisibility(View.GONE);
	}
}
