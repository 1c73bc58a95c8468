/*
 * Click handler that returns DeviceListActivity to its searching state each time the bound view is
 * clicked.
 */
package com.android.gallery3d.app;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
	final DeviceListActivity activity;

	CloseClickListener(DeviceListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.showSearchingState();
	}
}
