/*
 * Handles the cancel button on the connecting-device view. It reports the cancellation to two
 * analytics reapers and, when the current device is reached through the cloud, tells
 * BackUpCloudService to cancel the transfer. It then picks the next screen from the online device
 * list and the auto-sync-in-Wi-Fi setting, the same rule ConnectingHandler applies to message 0.
 */
package com.lenovo.ms.backup.ui;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.lenovo.ms.backup.SyncDeviceManager;
import com.lenovo.ms.backup.SyncSettings;
import com.lenovo.ms.backup.background.BackUpCloudService;
import com.lenovo.ms.backup.core.MagicShareServerManager;
import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.reaper.LpsReaper;
import com.lenovo.ms.reaper.UMengBackupReaper;

class CancelClickListener implements View.OnClickListener{
	final SyncViewConnectingDeviceView view;

	CancelClickListener(SyncViewConnectingDeviceView view)
	{
	   this.view = view;
	}
	public void onClick(View v) {
		// Analytics
		UMengBackupReaper.getInstance().cancelBackup(this.view.activity,
				0, 0L);
		LpsReaper.getInstance().cancelBackup(0, 0L);

		MagicDevice device = SyncDeviceManager.getInstance()
				.getCurrentDevice();

		// The current device must be set when this runs, since it is dereferenced without a null
		// check.
		if (device.getConnection() == MagicDevice.ConnectionType.CLOUD) {
			// Analytics
			UMengBackupReaper.getInstance().reportCancelBackup(
					this.view.activity, 0, 0L, true);
			LpsReaper.getInstance().reportCancelBackup(0,
					0L, true);
			Log.d("SyncViewConnectingDeviceView", "cancel button cloud");
			Intent intent = new Intent();
			intent.setClass(this.view.activity, BackUpCloudService.class);
			intent.setAction("backup_cloud_cancel_topc_action");

			// The service receives both ends of the transfer: the local device id as the source
			// and the current device id as the target.
			String sourcedevid = MagicShareServerManager.getInstance()
					.getLocalDevice().getDeviceId();
			String todevid = device.getDeviceId();
			intent.putExtra("sourcedevid", sourcedevid);
			intent.putExtra("todevid", todevid);

			this.view.activity.startService(intent);
		}

		// This runs for every connection type. No online devices gives view 3; otherwise auto sync
		// in Wi-Fi gives view 1, else view 8.
		if (SyncDeviceManager.getInstance().getOnlineDevices().isEmpty()) {
			this.view.activity.showView(3);
		} else {
			if (SyncSettings.getInstance().isAutoSyncInWifi()) {
				this.view.activity.showView(1);
			} else {
				this.view.activity.showView(8);
			}
		}
	}
}
