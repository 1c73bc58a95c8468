/*
 * Delayed exit check started by SyncDeviceManager after a sync ends: after ten minutes, or sooner
 * if interrupted, it ends the process unless the web service or an activity is running.
 */
package com.lenovo.ms.backup;

import android.util.Log;

import com.lenovo.ms.backup.core.AppConstant;

class SyncExitThread extends Thread {

	final SyncDeviceManager manager;

	SyncExitThread(SyncDeviceManager syncDeviceManager) {
		manager = syncDeviceManager;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(600000L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Log.i("SyncDeviceManager", "is need to exit");
		if (!AppConstant.isWebServiceRunning() && !AppConstant.isActivityRunning()) {
			Log.i("SyncDeviceManager", "need to exit");
			System.exit(0);
		}
	}
}
