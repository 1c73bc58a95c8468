/*
 * Handler that turns message codes into DeviceListActivity updates: 1 updates visibility, 0 makes
 * the arc page visible, and 2 asks the arc page to refresh; other codes are ignored.
 */
package com.android.gallery3d.app;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class DeviceListHandler extends Handler {
	final DeviceListActivity activity;

	DeviceListHandler(DeviceListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			activity.updateVisibility(1);
			break;
		case 0:
			activity.arcPage.setVisibility(View.VISIBLE);
			break;
		case 2:
			activity.arcPage.onRefreshRequested();
			break;
		}
	}
}
