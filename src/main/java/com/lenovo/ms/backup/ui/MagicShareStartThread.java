/*
 * Starts the server manager's server and web service on a background thread, then creates a
 * MagicShareListener, stores it in the activity's listener field and registers it. Nothing happens
 * if no activity is running when the thread starts.
 */
package com.lenovo.ms.backup.ui;

import android.util.Log;

import com.lenovo.ms.backup.core.AppConstant;
import com.lenovo.ms.backup.core.MagicShareServerManager;

class MagicShareStartThread extends Thread {

	final SyncToHomeActivity activity;

	MagicShareStartThread(SyncToHomeActivity activity) {
		this.activity = activity;
	}

	public void run() {
		if (AppConstant.isActivityRunning()) {
			Log.i("SyncToHomeActivity", "startMagicShareServer in "
					+ "startMagicShareServer");
			synchronized (this) {
				MagicShareServerManager.getInstance().startServer();
				MagicShareServerManager.getInstance().startWebService();
				this.activity.listener = new MagicShareListener(this);
				Log.i("SyncToHomeActivity", "regist listener");
				MagicShareServerManager.getInstance().registerListener(
						this.activity.listener);
			}
		}

	}
}
