/*
 * Receives device events from the MagicApi runtime and forwards them to the activity's current
 * view, only for devices whose group id equals the user name returned by PsAuthenServiceL. Found
 * and connected devices also start the auto-sync thread. A lost device pauses the client for that
 * device while the sync state is 1 or 2. Each callback that reads the user name does nothing when
 * it is null, and change and refresh events are only logged.
 */
package com.lenovo.ms.backup.ui;

import android.util.Log;

import com.lenovo.lsf.account.PsAuthenServiceL;
import com.lenovo.ms.backup.SyncDeviceManager;
import com.lenovo.ms.backup.SyncToHomeClientManager;
import com.lenovo.ms.magicruntime.api.MagicApi;
import com.lenovo.ms.magicruntime.api.MagicDevice;

class MagicShareListener implements MagicApi.DeviceListener {
	final MagicShareStartThread startThread;

	MagicShareListener(MagicShareStartThread startThread) {
		this.startThread = startThread;
	}

	public void onDeviceChanged(MagicDevice device) {
		Log.i("SyncToHomeActivity",
				"Device " + device.getName() + " is onSelfUpdate");
	}

	public void onDeviceConnected(MagicDevice device) {
		String groupId = PsAuthenServiceL.getUserName(this.startThread.activity);
		if (groupId != null) {
			Log.i("SyncToHomeActivity", "onUpdate");
			String groupIdDevice = device.getGroupId();
			// groupId is non-null here, so equals tolerates a device with no group id; currentView
			// may be null while no view is shown.
			if ((groupId.equals(groupIdDevice))
					&& (this.startThread.activity.currentView != null)) {
				this.startThread.activity.currentView
						.onDeviceChanged(device);
			}
			// Started for each connected device once a user name exists, even when its group does
			// not match.
			SyncToHomeClientManager.getInstance().startAutoSyncThread();
		}
	}

	public void onDeviceLost(MagicDevice device) {
		Log.i("SyncToHomeActivity", "Device " + device.getName()
				+ " is onOffline");
		String groupId = PsAuthenServiceL.getUserName(this.startThread.activity);
		if (groupId != null) {
			int state = SyncDeviceManager.getInstance().getSyncState();
			// The pause runs before the view is told, and applies to any lost device regardless of
			// its group.
			if ((state == 1) || (state == 2)) {
				SyncToHomeClientManager.getInstance().pauseClient(
						device.getDeviceId());
			}
			String groupIdDevice = device.getGroupId();

			if ((groupId.equals(groupIdDevice))
					&& (this.startThread.activity.currentView != null)) {
				this.startThread.activity.currentView
						.onDeviceRemoved(device);
			}
		}
	}

	
	public void onDeviceFound(MagicDevice device) {
		Log.i("SyncToHomeActivity", "Device " + device.getName()
				+ " is onOnline");
		String groupId = PsAuthenServiceL.getUserName(this.startThread.activity);
		if (groupId != null) {
			String groupIdDevice = device.getGroupId();

			if ((groupId.equals(groupIdDevice))
					&& (this.startThread.activity.currentView != null)) {
				this.startThread.activity.currentView
						.onDeviceAdded(device);
			}
			SyncToHomeClientManager.getInstance().startAutoSyncThread();
		}
	}

	public void onDevicesRefresh() {
		Log.i("SyncToHomeActivity", "onListReady");
	}
}
