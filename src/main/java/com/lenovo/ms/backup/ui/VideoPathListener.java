/*
 * Click handler for the sync settings screen that opens SyncBackupPathSelectActivity with the
 * extra "type" set to "video", using the stored activity both as the Context and to start it.
 */
package com.lenovo.ms.backup.ui;

import android.content.Intent;
import android.view.View;

class VideoPathListener implements View.OnClickListener {
	private final SyncSettingActivity activity;

	VideoPathListener(SyncSettingActivity syncSettingActivity) {
		activity = syncSettingActivity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(this.activity, SyncBackupPathSelectActivity.class);
		intent.putExtra("type", "video");
		this.activity.startActivity(intent);
	}
}
