/*
 * Click handler for the sync settings screen that opens SyncBackupPathSelectActivity with the
 * extra "type" set to "audio", using the stored activity both as the Context and to start it.
 */
package com.lenovo.ms.backup.ui;

import android.content.Intent;
import android.view.View;

class AudioPathListener implements View.OnClickListener {
	private final SyncSettingActivity activity;

	AudioPathListener(SyncSettingActivity syncSettingActivity) {
		activity = syncSettingActivity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(this.activity, SyncBackupPathSelectActivity.class);
		intent.putExtra("type", "audio");
		this.activity.startActivity(intent);
	}
}
