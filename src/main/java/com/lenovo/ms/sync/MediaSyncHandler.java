/*
 * Runs the sync service's upload state machine on the handler's thread, keyed by message code.
 * Code 5 starts or defers an upload. Code 1 counts each file's result, and code 6 closes a round
 * and replays deferred work. Code 9 reacts to a network-mode change, codes 8 and 7 notify
 * listeners, and code 3 shows a toast. The service flags isSyncing and isScanning carry work
 * deferred by 5 and 9 until the next 6.
 */
package com.lenovo.ms.sync;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.lenovo.ms.sync.database.MediaCacheSync;

import java.text.SimpleDateFormat;
import java.util.Date;

class MediaSyncHandler extends Handler {

	final MediaSyncService service;

	MediaSyncHandler(MediaSyncService mediaSyncService) {
		super();
		service = mediaSyncService;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 5:
			// While an upload is marked in progress, the request is only remembered in isSyncing
			// and replayed when message 6 ends the round.
			if (service.settingsDb.queryUploadStatus()) {
				service.isSyncing = true;
			} else {
				service.new UploadTask().execute(new String[0]);
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
			break;
		case 1:
			// msg.obj is read as name:flag, for example "a.jpg:true" gives fileName a.jpg and
			// isSuccess "true".
			String[] infos = msg.obj.toString().split(":");
			String fileName = infos[0];
			String isSuccess = infos[1];
			Log.d("MediaSyncService", "receive MSG_UPLOAD_COMPLETED, " + infos[0] + "," + infos[1]);
			MediaCacheSync.clearMediaCache(service, fileName);
			// retryCount counts results in the round. On success, 6 is sent when it reaches
			// exactly 4; on failure, when it is 3 or more; then it resets. For results true, true,
			// false, the count reaches 3 on the failure and triggers 6.
			service.retryCount = service.retryCount + 1;
			if (Boolean.parseBoolean(isSuccess)) {
				if (service.retryCount == 4) {
					sendEmptyMessage(6);
					service.retryCount = 0;
				}
			} else {
				if (service.retryCount >= 3) {
					sendEmptyMessage(6);
					service.retryCount = 0;
				}
			}
			break;
		case 6:
			// Bumps the stored db version and clears the upload flag, so later 5 and 9 messages
			// see no upload running.
			service.settingsDb.updateDbVersion(service.settingsDb.queryDbVersion() + 1);
			service.settingsDb.updateUploadStatus(false);
			Date date = new Date(System.currentTimeMillis());
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			String timestamp = String.valueOf(formatter.format(date));
			if ((timestamp != null) && (!timestamp.equals(""))) {
				service.settingsDb.updateUploadTime(timestamp);
				Log.d("MediaSyncService", "receive msg MSG_ALL_UPLOAD_FINISH at " + timestamp);
				// Message 8 carries the finish time to the registered listeners.
				Message timeMsg = service.handler.obtainMessage(8,
						timestamp);
				service.handler.sendMessage(timeMsg);
			}
			// The first finished round arms the failed-upload timer at 30 minutes, that is
			// 1,800,000 ms, and sets initialized, which unblocks message 9 and the connectivity
			// receiver.
			if (!service.initialized) {
				service.startFailDbTimer(30 * 60 * 1000L);
				service.initialized = true;
			}
			if (service.isSyncing) {
				Log.i("MediaSyncService", "mediaStoreChange is " + service.isSyncing);
				service.new UploadTask().execute(new String[0]);
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				service.isSyncing = false;
			}
			if (service.isScanning) {
				Log.i("MediaSyncService", "netModeChange is " + service.isScanning);
				service.startFailDbTimer(0L);
				service.isScanning = false;
			}
			break;
		case 7:
			service.notifySyncFinished();
			break;
		case 3:
			int strId = service.resProxy.getResId("R.string.sync_insert_sd");
			Toast.makeText(service, strId, Toast.LENGTH_LONG).show();
			break;
		case 9:
			// During an upload or before the first round finishes, the retry is deferred via
			// isScanning; otherwise it starts at once with zero delay.
			if ((service.settingsDb.queryUploadStatus()) || (!service.initialized)) {
				service.isScanning = true;
				break;
			}
			service.startFailDbTimer(0L);
			break;
		case 8:
			service.notifyCallbacks((String) msg.obj);
			break;

		}

		super.handleMessage(msg);
	}
}
