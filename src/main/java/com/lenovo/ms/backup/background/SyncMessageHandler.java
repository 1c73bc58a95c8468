/*
 * Handler on the thread that creates the service that turns change notices into backup work.
 * Message 4 starts an AutoSyncCheckThread, or only sets checkRequested if one is running. Message
 * 5, posted by that thread, starts auto sync when none is enabled and the sync state is -1.
 * Otherwise it marks SyncDeviceManager to restart after the current sync.
 */
package com.lenovo.ms.backup.background;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lenovo.ms.backup.SyncDeviceManager;
import com.lenovo.ms.backup.SyncRestartAutoSyncTimerManager;
import com.lenovo.ms.backup.SyncToHomeClientManager;

class SyncMessageHandler extends Handler {
	final FileChangeObserverService service;
	SyncMessageHandler(FileChangeObserverService service) {
		super();
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 4:
			if(service.checkRunning) {
				Log.i("FileChangeObserverService","isCheckThreadRunning is true");
				service.checkRequested = true;
			}else {
				service.checkRunning = true;
				new AutoSyncCheckThread(this).start();
			}
			break;
		case 5:
			Log.i("FileChangeObserverService", "STAR_AUTO_SYNC");
			if (!SyncDeviceManager.getInstance().isAutoSyncEnabled() && SyncDeviceManager.getInstance().getSyncState() == -1) {
				//restart the autosync timer
				SyncRestartAutoSyncTimerManager.getInstance().resetTimer();
				SyncToHomeClientManager.getInstance().startAutoSyncThread();
			}else{
				Log.i("FileChangeObserverService", "set need to restart sync after autosyncfinish");
				SyncDeviceManager.getInstance().setNeedRestart(true);
			}
			break;

		default:
			break;
		}
	}
}
