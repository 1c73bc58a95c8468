package com.lenovo.ms.feedback;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;

public class FeedBackService extends Service {

	Cursor cursor;

	Context context;

	/**
	 * Set when a pass is launched and cleared by FeedBackSyncRunnable when it ends, so a repeated
	 * start does not launch a second upload thread.
	 */
	static Boolean isUploading = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		context = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		if (!isUploading) {
			isUploading = true;
			new Thread(new FeedBackSyncRunnable(this)).start();
		}
		// The service is not restarted after being killed. Pending rows wait for the next start.
		return START_NOT_STICKY;
	}
}
