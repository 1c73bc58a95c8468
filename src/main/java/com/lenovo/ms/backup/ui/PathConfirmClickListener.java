package com.lenovo.ms.backup.ui;

import android.util.Log;
import android.view.View;

import com.lenovo.ms.backup.SyncDeviceManager;
import com.lenovo.ms.backup.SyncSettings;
import com.lenovo.ms.backup.core.SyncDataHelper;
import com.lenovo.ms.backup.core.SyncTaskState;

import java.util.List;

/**
 * Saves the folders chosen for this media type and recounts new data for each online device. It
 * also marks backup settings as configured.
 */
class PathConfirmClickListener implements View.OnClickListener{

	final SyncBackupPathSelectActivity activity;

	PathConfirmClickListener(SyncBackupPathSelectActivity paramFolderItem) {
		this.activity = paramFolderItem;
	}

	public void onClick(View paramView) {
		try {
			// With no folders, nothing is saved and the screen just closes.
			if (activity.folders.size() != 0) {
				SyncDataHelper localSyncDataHelper = SyncDataHelper.getInstance();
				String str1 = "";
				for (int i = 0; i < activity.folders.size(); i++) {
					SyncBackupPathSelectActivity.FolderItem localFolderItem1 = (SyncBackupPathSelectActivity.FolderItem) activity.folders
							.get(i);
					int j = localFolderItem1.fileCount;
					List<SyncTaskState> onlineMagicDevices = SyncDeviceManager
							.getInstance().getOnlineDevices();

					if (!localFolderItem1.backupEnabled
							&& localFolderItem1.syncEnabled) {
						// Folders that are sync-enabled and not backed up are joined with trailing
						// colons; for example, "/a" and "/b" give "/a:/b:".
						str1 = str1 + localFolderItem1.folderPath + ":";
						if (onlineMagicDevices.size() > 0) {
							for (SyncTaskState localSyncTaskState1 : onlineMagicDevices) {
								localSyncTaskState1.task.getDeviceId();
								List<String> localList = activity.getSelectedPaths();
								if (!localSyncDataHelper.matchesAnyDirectory(
										localFolderItem1.folderPath, localList)) {
									Log.d("SyncBackupPathSelectActivity",
											"true refs = false , update true");
									// This save holds only the folders joined so far. The save
									// after the loop overwrites it with the full list.
									if (activity.type.equals("photo")) {
										SyncSettings.getInstance()
												.setImagePath(str1);
										continue;
									}
									if (activity.type.equals("audio")) {
										SyncSettings.getInstance()
												.setAudioPath(str1);
										continue;
									}
									if (activity.type.equals("video")) {
										SyncSettings.getInstance()
												.setVideoPath(str1);
									}
								}
							}
						}
					}
					// This branch only logs.
					if (!localFolderItem1.backupEnabled
							&& !localFolderItem1.syncEnabled
							&& onlineMagicDevices.size() > 0) {
						for (SyncTaskState localSyncTaskState2 : onlineMagicDevices) {
							localSyncTaskState2.task.getDeviceId();
							List<String> localList = activity.getSelectedPaths();
							if (localSyncDataHelper.matchesAnyDirectory(
									localFolderItem1.folderPath, localList)) {
								Log.d("SyncBackupPathSelectActivity",
										"false refs = true , update false");
							}
						}
					}
				}

				// Stores the full list, or "" when no folder was chosen. A type other than photo,
				// audio or video stores nothing.
				if (activity.type.equals("photo")) {
					SyncSettings.getInstance().setImagePath(str1);
				} else if (activity.type.equals("audio")) {
					SyncSettings.getInstance().setAudioPath(str1);
				} else if (activity.type.equals("video")) {
					SyncSettings.getInstance().setVideoPath(str1);
				}

				List<SyncTaskState> onlineDevices = SyncDeviceManager.getInstance()
						.getOnlineDevices();

				if (onlineDevices.size() > 0) {
					for (SyncTaskState localSyncTaskState3 : onlineDevices) {
						localSyncDataHelper.countNewData(localSyncTaskState3.task
								.getDeviceId(), activity.pathType);
					}
				}

				// commit writes synchronously, so the flag is saved before the activity finishes.
				this.activity.getSharedPreferences(SyncSettings.prefsName, 0).edit()
						.putBoolean("setting_backup_flag", true).commit();
			}
			// Not reached if anything above throws, in which case the screen stays open.
			this.activity.finish();
		} catch (Exception localException) {
			localException.printStackTrace();
		}
	}
}
