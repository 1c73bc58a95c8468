/*
 * Handler that turns status codes into UI changes for the running-backup view. Message 0 redraws
 * device name and progress while running. Message 1 shows view 7. Messages 2, 3 and 5 return to
 * view 1 or 8 depending on the Wi-Fi auto-sync setting. Message 4 shows view 0.
 */
package com.lenovo.ms.backup.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.backup.SyncDeviceManager;
import com.lenovo.ms.backup.SyncSettings;
import com.lenovo.ms.backup.core.SyncTaskState;

import java.util.List;

class RunningViewHandler extends Handler {
	private final SyncViewBackuprunningView owner;

	RunningViewHandler(SyncViewBackuprunningView syncViewBackuprunningView) {
		owner = syncViewBackuprunningView;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0: // 刷新显示
			// Exceptions are caught here, so a failing task read only skips this one redraw.
			try {
				if (this.owner.running) {
					List<SyncTaskState> tasks = SyncDeviceManager.getInstance()
							.getOnlineDevices();
					// Every online task writes to the same widgets, so with several tasks the last
					// one in the list is what stays on screen.
					for (int i = 0; i < tasks.size(); i++) {
						this.owner.deviceAliasView.setText(tasks.get(i).device
								.getName());
						// No bytes processed yet: the bar is hidden and the waiting text cycles.
						// When progressValue is kept in 0..11, as BackupStatusThread does,
						// dividing by 3 gives index 0..3, so each text stays for three ticks.
						if (tasks.get(i).getProcessedBytes() <= 0) {
							this.owner.progressBar.setVisibility(View.INVISIBLE);
							this.owner.waitingView.setVisibility(View.VISIBLE);
							this.owner.progressView.setText(R.string.sync_waiting);
							int index = this.owner.progressValue / 3;
							this.owner.waitingView
									.setText(SyncViewBackuprunningView.waitingTexts[index]);
						} else {
							this.owner.waitingView
									.setVisibility(View.INVISIBLE);
							this.owner.progressBar.setVisibility(View.VISIBLE);
							this.owner.progressBar.setProgress(tasks.get(i)
									.getPercent());
							this.owner.progressView.setText(tasks.get(i)
									.getPercent() + "%");
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 1:
			this.owner.activity.showView(7);
			break;
		case 2:
		case 3:
		case 5:
			if (SyncSettings.getInstance().isAutoSyncInWifi()) {
				this.owner.activity
						.showView(1);
			} else {
				this.owner.activity
						.showView(8);
			}
			break;
		case 4:
			this.owner.activity
					.showView(0);
			break;
		default:
			break;
		}
	}
}
