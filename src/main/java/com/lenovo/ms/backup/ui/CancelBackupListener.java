/*
 * Cancel button for the running-backup view. It first reports the cancel to UMengBackupReaper and
 * LpsReaper. It then either asks BackUpCloudService to cancel a cloud backup, or stops all local
 * sync clients and picks the next view from the online devices and the Wi-Fi auto-sync setting.
 */
package com.lenovo.ms.backup.ui;

import android.content.Intent;
import android.view.View;

import com.android.gallery3d.app.AppLogger;
import com.lenovo.ms.backup.SyncDeviceManager;
import com.lenovo.ms.backup.SyncSettings;
import com.lenovo.ms.backup.SyncToHomeClientManager;
import com.lenovo.ms.backup.background.BackUpCloudService;
import com.lenovo.ms.backup.core.MagicShareServerManager;
import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.magicruntime.api.MagicDevice.ConnectionType;
import com.lenovo.ms.reaper.LpsReaper;
import com.lenovo.ms.reaper.UMengBackupReaper;

class CancelBackupListener implements View.OnClickListener {
	private final SyncViewBackuprunningView owner;

	CancelBackupListener(SyncViewBackuprunningView syncViewBackuprunningView) {
		owner = syncViewBackuprunningView;
	}

	@Override
	public void onClick(View v) {
		UMengBackupReaper.getInstance().cancelBackup(this.owner.activity, 0, 0L);
        LpsReaper.getInstance().cancelBackup(0,0L);
		MagicDevice currentDevice = SyncDeviceManager.getInstance()
				.getCurrentDevice();
		// Only a cloud-connected current device goes through the service, and only that path sends
		// the extra cancel report. A null current device falls to the local branch. The intent
		// carries the local device id as "sourcedevid" and the target device id as "todevid".
		if (currentDevice != null && currentDevice
                .getConnection() == ConnectionType.CLOUD) {
            UMengBackupReaper.getInstance().reportCancelBackup(this.owner.activity, 0, 0L, true);
            LpsReaper.getInstance().reportCancelBackup(0, 0L, true);
			AppLogger.d("SyncViewBackuprunningView", "cancel button cloud");
			Intent intent = new Intent();
			intent.setClass(this.owner.activity, BackUpCloudService.class);
			intent.setAction("backup_cloud_cancel_topc_action");
			intent.putExtra("sourcedevid",
					MagicShareServerManager.getInstance().getLocalDevice()
							.getDeviceId());
			intent.putExtra("todevid",
					currentDevice.getDeviceId());
			this.owner.activity.startService(intent);

		} else {
			SyncToHomeClientManager.getInstance().stopAllClients();
			// With no online device left, view 3 is shown; otherwise view 1 when auto sync on
			// Wi-Fi is on, else view 8.
			if (SyncDeviceManager.getInstance().getOnlineDevices().isEmpty()) {
				this.owner.activity
						.showView(3);
			} else {
				if (SyncSettings.getInstance().isAutoSyncInWifi()) {
					this.owner.activity
							.showView(1);
				} else {
					this.owner.activity
							.showView(8);
				}
			}
		}
	}
}
