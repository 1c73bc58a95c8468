/*
 * Background thread that rescans and syncs the service's share root, reaching the service through
 * the receiver that started it.
 */
package com.lenovo.ms.sync;

import android.util.Log;

class ReloadThread extends Thread {

	final NetworkChangeReceiver receiver;

	ReloadThread(NetworkChangeReceiver networkChangeReceiver) {
		super();
		receiver = networkChangeReceiver;
	}

	@Override
	public void run() {
		Log.d("MediaSyncService", "############" + Thread.currentThread());
		receiver.service.scanAndSync(receiver.service.rootDir);
	}
}
