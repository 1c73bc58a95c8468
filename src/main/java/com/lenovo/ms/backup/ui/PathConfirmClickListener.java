/*
 * Saves the folder choices of SyncBackupPathSelectActivity when its confirm button is clicked.
 * Each folder that is sync-enabled but not backup-enabled is added to a colon-separated path
 * string. That string is written to the image, audio or video path setting, chosen by the
 * activity's type. New data is then counted for each online device under the activity's path type,
 * a backup setting flag is committed and the activity finishes. With an empty folder list only
 * finish runs, and any exception is printed and leaves the activity open.
 */
package com.lenovo.ms.backup.ui;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.lenovo.ms.backup.SyncDeviceManager;
import com.lenovo.ms.backup.SyncSettings;
import com.lenovo.ms.backup.core.SyncDataHelper;
import com.lenovo.ms.backup.core.SyncTaskState;

import java.util.List;

class PathConfirmClickListener implements View.OnClickListener{

	final SyncBackupPathSelectActivity activity;

	PathConfirmClickListener(SyncBackupPathSelectActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		try {
			if (activity.folders.size() != 0) {
				SyncDataHelper helper = SyncDataHelper.getInstance();
				String joinedPaths = "";
				for (int i = 0; i < activity.folders.size(); i++) {
					SyncBackupPathSelectActivity.FolderItem folder = activity.folders
							.get(i);
					List<SyncTaskState> onlineMagicDevices = SyncDeviceManager
							.getInstance().getOnlineDevices();

					if (!folder.backupEnabled
							&& folder.syncEnabled) {
						// Each path ends with a colon; folders /a and /b give /a:/b: .
						joinedPaths = joinedPaths + folder.folderPath + ":";
						if (onlineMagicDevices.size() > 0) {
							for (SyncTaskState state : onlineMagicDevices) {
								state.device.getDeviceId();
								List<String> selectedPaths = activity.getSelectedPaths();
								if (!helper.matchesAnyDirectory(
										folder.folderPath, selectedPaths)) {
									Log.d("SyncBackupPathSelectActivity",
											"true refs = false , update true");
									if (activity.type.equals("photo")) {
										SyncSettings.getInstance()
												.setImagePath(joinedPaths);
										continue;
									}
									if (activity.type.equals("audio")) {
										SyncSettings.getInstance()
												.setAudioPath(joinedPaths);
										continue;
									}
									if (activity.type.equals("video")) {
										SyncSettings.getInstance()
												.setVideoPath(joinedPaths);
									}
								}
							}
						}
					}
					if (!folder.backupEnabled
							&& !folder.syncEnabled
							&& onlineMagicDevices.size() > 0) {
						for (SyncTaskState state : onlineMagicDevices) {
							state.device.getDeviceId();
							List<String> selectedPaths = activity.getSelectedPaths();
							if (helper.matchesAnyDirectory(
									folder.folderPath, selectedPaths)) {
								Log.d("SyncBackupPathSelectActivity",
										"false refs = true , update false");
							}
						}
					}
				}

				// Final write with the complete string; a type other than photo, audio or video
				// stores nothing.
				if (activity.type.equals("photo")) {
					SyncSettings.getInstance().setImagePath(joinedPaths);
				} else if (activity.type.equals("audio")) {
					SyncSettings.getInstance().setAudioPath(joinedPaths);
				} else if (activity.type.equals("video")) {
					SyncSettings.getInstance().setVideoPath(joinedPaths);
				}

				List<SyncTaskState> onlineDevices = SyncDeviceManager.getInstance()
						.getOnlineDevices();

				if (onlineDevices.size() > 0) {
					for (SyncTaskState state : onlineDevices) {
						helper.countNewData(state.device
								.getDeviceId(), activity.pathType);
					}
				}

				// commit writes synchronously, so the flag is stored before the activity finishes.
				this.activity.getSharedPreferences(SyncSettings.prefsName, Context.MODE_PRIVATE).edit()
						.putBoolean("setting_backup_flag", true).commit();
			}
			this.activity.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
