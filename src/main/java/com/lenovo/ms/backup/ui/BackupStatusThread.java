/*
 * Background poller for a running backup. While the sync state is 1 or 2 and the owner's running
 * flag stays set, it posts message 0 every 200 ms and advances the owner's shared progressValue.
 * Once the loop ends, it posts message 4 if no device is online; otherwise it maps the first
 * online task's syncState (3, 4, 6, 7) to message 1, 2, 3 or 5. Any other state sends nothing.
 */
package com.lenovo.ms.backup.ui;

import com.lenovo.ms.backup.SyncDeviceManager;
import com.lenovo.ms.backup.core.SyncTaskState;

class BackupStatusThread extends Thread {
	private final SyncViewBackuprunningView owner;

	BackupStatusThread(SyncViewBackuprunningView syncViewBackuprunningView) {
		owner = syncViewBackuprunningView;
	}

	@Override
	public void run() {
		try {
			SyncDeviceManager manager = SyncDeviceManager.getInstance();
			while ((manager.getSyncState() == 1
					|| manager.getSyncState() == 2)
					&& this.owner.running) {
				if (manager.getOnlineDevices()
						.isEmpty()) {
					this.owner.handler
							.sendEmptyMessage(4);
					return;
				}

				this.owner.handler
						.sendEmptyMessage(0);
				this.owner.progressValue++;
				// Keeps progressValue in 0..11, so a reader dividing by 3 gets index 0..3; for
				// example 11 becomes 12, which wraps to 0.
				this.owner.progressValue = this.owner.progressValue % 12;
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (manager.getOnlineDevices().isEmpty()) {
				this.owner.handler
						.sendEmptyMessage(4);
				return;
			}

			SyncTaskState state = manager
					.getOnlineDevices().get(0);
			switch (state.syncState) {
			case 3:
				this.owner.handler
						.sendEmptyMessage(1);
				break;
			case 4:
				this.owner.handler
						.sendEmptyMessage(2);
				break;
			case 6:
				this.owner.handler
						.sendEmptyMessage(3);
				break;
			case 7:
				this.owner.handler
						.sendEmptyMessage(5);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
