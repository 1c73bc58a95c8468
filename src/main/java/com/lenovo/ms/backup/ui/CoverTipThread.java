package com.lenovo.ms.backup.ui;

/**
 * Hides the auto-sync tip cover a few seconds after it was shown: message 1 of the owner's
 * handler, which drops it if the view has been released by then.
 */
class CoverTipThread extends Thread {
	private final SyncViewRelatedDeviceAutoSyncClosedView owner;

	CoverTipThread(
			SyncViewRelatedDeviceAutoSyncClosedView syncViewRelatedDeviceAutoSyncClosedView) {
		owner = syncViewRelatedDeviceAutoSyncClosedView;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		this.owner.syncHandler.sendEmptyMessage(1);
	}
}
