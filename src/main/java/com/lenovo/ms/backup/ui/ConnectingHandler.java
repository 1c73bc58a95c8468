/*
 * Handles on the UI thread the results that ConnectDeviceThread posts for the connecting-device
 * view. Message 0 chooses a fallback screen. Message 1 starts a home sync with the stored tokens
 * and shows view 5. Message 2 registers the current device and asks BackUpCloudService to send a
 * homesync message to the device in lastDeviceId. For messages 1 and 2, an empty online device
 * list opens the settings activity instead.
 */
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

class ConnectingHandler extends Handler{
	final SyncViewConnectingDeviceView view;
	ConnectingHandler(SyncViewConnectingDeviceView view)
	{
		this.view = view;
	}
	public void handleMessage(Message msg) {
		// Messages that arrive after the view's running flag turns false are dropped, so a late
		// thread result cannot change the screen.
		if (this.view.running) {
			switch (msg.what) {
			// Unknown message codes return without any effect.
			default:
				return;
			case 0:
				// No online devices leads to view 3; otherwise the auto-sync-in-Wi-Fi setting
				// picks view 1 or view 8.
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
				if (SyncDeviceManager.getInstance().getOnlineDevices()
						.isEmpty()) {
					// With no device online, the settings activity opens with the
					// setting_device_activity action and the sync is not started.
					Intent intent = new Intent();
					intent.setClass(this.view.activity,
							SyncSettingActivity.class);
					intent.setAction("setting_device_activity");
					this.view.activity.startActivity(intent);
					break;
				}
				// Uses the issued and applied tokens that ConnectDeviceThread stored just
				// before sending message 1.
				SyncToHomeClientManager.getInstance().startSync(
						MagicShareServerManager.getInstance().getLocalDevice(),
						SyncDeviceManager.getInstance()
								.getCurrentDevice(),
						SyncDeviceManager.getInstance().getIssuedToken(),
						SyncDeviceManager.getInstance().getAppliedToken(), false);
				this.view.activity.showView(5);
				break;
			case 2:
				if (SyncDeviceManager.getInstance().getOnlineDevices()
						.isEmpty()) {
					Intent intent = new Intent();
					intent.setClass(this.view.activity,
							SyncSettingActivity.class);
					intent.setAction("setting_device_activity");
					this.view.activity.startActivity(intent);
					break;
				}

				SyncDeviceManager.getInstance().addDevice(
						SyncDeviceManager.getInstance().getCurrentDevice());

				String selfDeviceId = MagicShareServerManager.getInstance()
						.getLocalDevice().getDeviceId();

				Log.d("SyncViewConnectingDeviceView",
						"MagicConnectType is CLOUD, selfDeviceId : " + selfDeviceId);

				// Resets the stored completed size for the target device before a new cloud send.
				SyncDataHelper.getInstance().clearSharedCompletedSize(
						SyncViewConnectingDeviceView.lastDeviceId);

				Intent intent = new Intent();
				intent.setClass(this.view.activity,
						BackUpCloudService.class);
				intent.setAction("backup_cloud_sendmsg_topc_action");

				intent.putExtra("sourcedevid", selfDeviceId);
				intent.putExtra("todevid",
						SyncViewConnectingDeviceView.lastDeviceId);
				intent.putExtra("servicetype", "homesync");
				// startSyncTime carries the current wall-clock time in milliseconds.
				intent.putExtra("startSyncTime",
						System.currentTimeMillis());

				this.view.activity.startService(intent);
				break;
			}
		}
	}


}
