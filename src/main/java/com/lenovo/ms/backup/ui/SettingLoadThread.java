package com.lenovo.ms.backup.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.lenovo.ms.backup.SyncDeviceManager;
import com.lenovo.ms.backup.background.BackUpCloudService;
import com.lenovo.ms.backup.core.MagicShareServerManager;
import com.lenovo.ms.backup.core.SyncDataHelper;
import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.magicruntime.api.MagicDevice.ConnectionType;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Background load of the storage path label and the pending counts for SyncSettingActivity.
 */
class SettingLoadThread extends Thread {
	private final SyncSettingActivity activity;

	SettingLoadThread(SyncSettingActivity syncSettingActivity) {
		activity = syncSettingActivity;
	}

	@Override
	public void run() {
		try {
			SyncDeviceManager manager = SyncDeviceManager.getInstance();
			MagicDevice activeDevice = null;
			// The first online task's device takes priority over the current device. If neither
			// exists, the exception is caught and message and pendingMap stay unchanged.
			if (manager.getOnlineDevices().isEmpty()) {
				activeDevice = manager.getCurrentDevice();
			} else {
				activeDevice = manager.getOnlineDevices().get(0).device;
			}

			if (activeDevice.getConnection() == ConnectionType.INTRANET) {
				this.activity.message = manager.fetchRemotePath(
						manager.createLocalDevice(), activeDevice);
			} else if (activeDevice.getConnection() == ConnectionType.CLOUD) {
				// Cloud paths are read from a per-device preferences file named
				// "backup_new_data_count_" plus the device id.
				String newDataCountKey = "backup_new_data_count_"
						+ activeDevice.getDeviceId();
				SharedPreferences newDataCount = activity
						.getSharedPreferences(newDataCountKey,
								Context.MODE_PRIVATE);
				// Read before the service is asked to fetch the path, so the message shows the last
				// saved value. It is null until one is saved.
				String savedPath = newDataCount.getString(
						"pc_save_path", null);
				Intent intent = new Intent();
				intent.setClass(this.activity, BackUpCloudService.class);
				intent.setAction("backup_cloud_get_pc_save_path");
				// 原手机id
				intent.putExtra("sourcedevid",
						MagicShareServerManager.getInstance().getLocalDevice()
								.getDeviceId());
				// pc端id
				intent.putExtra("todevid",
						activeDevice.getDeviceId());
				this.activity.startService(intent);
				this.activity.message = savedPath;
			} else {
				this.activity.message = null;
			}
			Log.d("tag_sync_setting", "store path : " + this.activity.message);
			// A null message sends nothing and leaves the path text as it was.
			if (this.activity.message != null) {
				this.activity.handler
						.sendEmptyMessage(0);
			}
			JSONObject data = SyncDataHelper.getInstance().getNewDataCounts(
					activeDevice.getDeviceId(), "1");
			// The map is replaced before parsing. A failure after this point leaves a partial map
			// rather than null, so SaveSettingListener no longer syncs unconditionally.
			this.activity.pendingMap = new HashMap<Integer, Integer>();
			JSONArray infos = data.getJSONArray("list");
			for (int i = 0; i < infos.length(); i++) {
				JSONObject info = infos.getJSONObject(i);
				int type = info.getInt("type");
				// Counts are read directly from each entry here, not from a nested "context"
				// object as in the data loaders.
				String counts = info.getString("counts");
				this.activity.pendingMap.put(type, Integer.valueOf(counts));
				Log.d("tag_sync_setting", "type : " + type + ", counts : "
						+ counts);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
