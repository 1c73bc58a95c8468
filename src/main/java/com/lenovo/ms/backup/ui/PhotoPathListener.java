/*
 * Click handler for the sync settings screen that opens SyncBackupPathSelectActivity with the
 * extra "type" set to "photo", using the stored activity both as the Context and to start it.
 */
package com.lenovo.ms.backup.ui;

import android.content.Intent;
import android.view.View;

class PhotoPathListener implements View.OnClickListener {
	private final SyncSettingActivity activity;

	PhotoPathListener(SyncSettingActivity syncSettingActivity) {
		activity = syncSettingActivity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(this.activity, SyncBackupPathSelectActivity.class);
		intent.putExtra("type", "photo");
		this.activity.startActivity(intent);
	}
}
