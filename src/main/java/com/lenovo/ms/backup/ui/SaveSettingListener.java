/*
 * Save button for the sync settings screen. It registers the current device with the issued token
 * and saves the sync options. It starts a sync unless the loaded pending counts are zero or
 * missing for types 1 to 3. Then it closes the activity.
 */
package com.lenovo.ms.backup.ui;

import android.view.View;

import com.lenovo.ms.backup.SyncDeviceManager;

class SaveSettingListener implements View.OnClickListener {

	private final SyncSettingActivity activity;

	SaveSettingListener(SyncSettingActivity syncSettingActivity) {
		this.activity = syncSettingActivity;
	}

	@Override
	public void onClick(View v) {
		try {
			SyncDeviceManager
					.getInstance()
					.registerDevice(
							SyncDeviceManager.getInstance().getCurrentDevice(),
							SyncDeviceManager.getInstance().getIssuedToken());
			this.activity.saveSyncOptions();
			// pendingMap is null when no counts were loaded, and then the sync starts
			// unconditionally. A loaded map only matters for types 1, 2 and 3; for example {1=0,
			// 4=5} starts nothing.
			if (this.activity.pendingMap != null) {
				int mediaCount = 0;
				int audioCount = 0;
				int videoCount = 0;
				int[] types = { 1, 2, 3 };
				for (int type : types) {
					switch (type) {
					case 1:
						if (this.activity.pendingMap
								.containsKey(1)) {
							mediaCount = this.activity.pendingMap
									.get(1);
						}
						break;
					case 2:
						if (this.activity.pendingMap
								.containsKey(2)) {
							audioCount = this.activity.pendingMap
									.get(2);
						}
						break;
					case 3:
						if (this.activity.pendingMap
								.containsKey(3)) {
							videoCount = this.activity.pendingMap
									.get(3);
						}
						break;
					default:
						break;
					}
				}
				if (mediaCount != 0 || audioCount != 0 || videoCount != 0) {
					this.activity.startSyncToDevice();
				}
			} else {
				this.activity.startSyncToDevice();
			}
			this.activity.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
