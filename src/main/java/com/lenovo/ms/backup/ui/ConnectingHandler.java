package com.lenovo.ms.backup.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lenovo.ms.backup.SyncDeviceManager;
import com.lenovo.ms.backup.SyncSettings;
import com.lenovo.ms.backup.SyncToHomeClientManager;
import com.lenovo.ms.backup.background.BackUpCloudService;
import com.lenovo.ms.backup.core.MagicShareServerManager;
import com.lenovo.ms.backup.core.SyncDataHelper;

/**
 * Runs ConnectDeviceThread's results on this handler's thread. Messages that arrive while the view
 * is not visible are dropped.
 */
class ConnectingHandler extends Handler{
	final SyncViewConnectingDeviceView view;
	ConnectingHandler(SyncViewConnectingDeviceView paramSyncViewConnectingDeviceView)
	{
		this.view = paramSyncViewConnectingDeviceView;
	}
	public void handleMessage(Message paramMessage) {
		if (this.view.running) {
			switch (paramMessage.what) {
			default:
				return;
			// The connection failed, so this returns to a setup step.
			case 0:
				if (SyncDeviceManager.getInstance().getOnlineDevices()
						.isEmpty())
					this.view.activity.showView(3);
				else if (SyncSettings.getInstance().isAutoSyncInWifi()) {
					this.view.activity.showView(1);
				} else {
					this.view.activity.showView(8);
				}
				break;
			case 1:
				// This is the intranet success path. With no online devices it opens the device
				// settings screen instead of syncing.
				if (SyncDeviceManager.getInstance().getOnlineDevices()
						.isEmpty()) {
					Intent localIntent2 = new Intent();
					localIntent2.setClass(this.view.activity,
							SyncSettingActivity.class);
					localIntent2.setAction("setting_device_activity");
					this.view.activity.startActivity(localIntent2);
					break;
				}
				// Uses the server path and account name that ConnectDeviceThread stored just
				// before sending message 1.
				SyncToHomeClientManager.getInstance().startSync(
						MagicShareServerManager.getInstance().getLocalDevice(),
						SyncDeviceManager.getInstance()
								.getCurrentDevice(),
						SyncDeviceManager.getInstance().getServerPath(),
						SyncDeviceManager.getInstance().getAccountName(), false);
				this.view.activity.showView(5);
				break;
			case 2:
				if (SyncDeviceManager.getInstance().getOnlineDevices()
						.isEmpty()) {
					Intent localIntent1 = new Intent();
					localIntent1.setClass(this.view.activity,
							SyncSettingActivity.class);
					localIntent1.setAction("setting_device_activity");
					this.view.activity.startActivity(localIntent1);
					break;
				}

				// On the cloud path, the current device is added to the managed devices before the
				// request is sent.
				SyncDeviceManager.getInstance().addDevice(
						SyncDeviceManager.getInstance().getCurrentDevice());

				String str1 = MagicShareServerManager.getInstance()
						.getLocalDevice().getDeviceId();

				Log.d("SyncViewConnectingDeviceView",
						"MagicConnectType is CLOUD, selfDeviceId : " + str1);

				// Clears the shared completed size for the target before a new cloud send starts.
				SyncDataHelper.getInstance().clearSharedCompletedSize2(
						SyncViewConnectingDeviceView.lastDeviceId);

				Intent localIntent = new Intent();
				localIntent.setClass(this.view.activity,
						BackUpCloudService.class);
				localIntent.setAction("backup_cloud_sendmsg_topc_action");

				localIntent.putExtra("sourcedevid", str1);
				localIntent.putExtra("todevid",
						SyncViewConnectingDeviceView.lastDeviceId);
				localIntent.putExtra("servicetype", "homesync");
				// startSyncTime is the wall-clock time in milliseconds at the moment the request
				// is queued.
				localIntent.putExtra("startSyncTime",
						System.currentTimeMillis());

				this.view.activity.startService(localIntent);
				break;
			}
		}
	}


}
