package com.lenovo.ms.backup.ui;

import android.content.Intent;
import android.view.View;

class OpenSettingListener implements View.OnClickListener {
	private final SyncViewRelatedDeviceAutoSyncClosedView owner;

	OpenSettingListener(
			SyncViewRelatedDeviceAutoSyncClosedView syncViewRelatedDeviceAutoSyncClosedView) {
		owner = syncViewRelatedDeviceAutoSyncClosedView;
	}

	@Override
	public void onClick(View v) {
		// Opens SyncSettingActivity with owner.activity as the Context, so host must be able to start
		// activities.
		Intent settingIntent = new Intent();
		settingIntent
				.setClass(this.owner.activity, SyncSettingActivity.class);
		this.owner.activity.startActivity(settingIntent);
	}
}
