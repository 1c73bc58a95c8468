/*
 * Settings button on the opened auto-sync view that starts SyncSettingActivity through an explicit
 * intent with no extras; OpenSettingListener does the same for the closed view.
 */
package com.lenovo.ms.backup.ui;

import android.content.Intent;
import android.view.View;

class OpenedSettingListener implements View.OnClickListener {
	private final SyncViewRelatedDeviceAutoSyncOpenedView owner;

	OpenedSettingListener(
			SyncViewRelatedDeviceAutoSyncOpenedView syncViewRelatedDeviceAutoSyncOpenedView) {
		owner = syncViewRelatedDeviceAutoSyncOpenedView;
	}

	@Override
	public void onClick(View v) {
		// Opens SyncSettingActivity with owner.activity as the Context.
		Intent settingIntent = new Intent();
        settingIntent.setClass(this.owner.activity,SyncSettingActivity.class);
        this.owner.activity.startActivity(settingIntent);
	}
}
