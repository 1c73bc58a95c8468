package com.lenovo.ms.backup.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.lenovo.leos.dc.portal.R;

class SettingHandler extends Handler {
	private final SyncSettingActivity activity;

	SettingHandler(SyncSettingActivity syncSettingActivity) {
		this.activity = syncSettingActivity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// The text view is looked up on every message. Message 0 is sent only once message is
			// non-null.
			this.activity.syncTargetText = (TextView) this.activity
					.findViewById(R.id.backup_setting_syncto_computer_path);
			this.activity.syncTargetText
					.setText(this.activity.message);
			break;
		default:
			break;
		}
	}
}
