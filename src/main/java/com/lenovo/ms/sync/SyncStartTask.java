/*
 * Startup sequence for the sync service, run as a Runnable. It reconciles the stored account,
 * checks whether cloud data was cleared, and otherwise retries failed uploads. It then watches the
 * share root, registers the media observer and scans. Stale tables are dropped before the root is
 * recorded and scanned, so the scan starts from emptied caches.
 */
package com.lenovo.ms.sync;

import android.net.Uri;
import android.util.Log;

import com.lenovo.ms.sync.observer.FileSyncObserver;
import com.lenovo.ms.sync.utility.SyncUtils;

class SyncStartTask implements Runnable
{

	final MediaSyncService service;

	SyncStartTask(MediaSyncService service)
	{
		super();
		this.service = service;
	}

	@Override
	public void run()
	{
		Log.d("MediaSyncService", (new StringBuilder()).append("run############").append(Thread.currentThread()).toString());
		service.handler.sendEmptyMessage(2);
		int dbVersion = service.settingsDb.queryDbVersion();
		String userName = SyncUtils.getUserName(service);
		// Tables are reset only when a non-empty current user name differs from the stored one; an
		// empty name leaves them in place.
		if(!(service.settingsDb.queryLenovoAccount()).equals(userName) && !userName.equals("")) {
			service.settingsDb.updateLenovoAccount(userName);
			service.localCacheDb.deleteAllTables();
			service.failedMediaDb.dropFailedTable();
		}
		// Version 1 skips both the cloud check and the retry. A stopped service ends the task
		// here, without watching or scanning.
		if(dbVersion != 1) {
			if(service.isCloudDataCleared(service)) {
				Log.d("MediaSyncService", "cloud server has clean data, clean local tables and fail table");
				service.localCacheDb.deleteAllTables();
				service.failedMediaDb.dropFailedTable();
			} else
			if(service.stopped) {
				Log.d("MediaSyncService", "######################has destroy");
				return;
			} else {
				service.retryFailedUploads(service);
			}
		}
		Log.d("MediaSyncService", (new StringBuilder()).append("local db version is ").append(dbVersion).toString());
		String path = service.settingsDb.querySharePath();
		service.rootDir = service.ensureDirectory(path);
		// With a null root nothing is watched, registered or scanned.
		if(service.rootDir != null) {
			Log.d("MediaSyncService", "new content observer and file observer");
			new FileSyncObserver(service, service.handler, path, service.directoryWatchers).startWatching();
			service.recordFiles(service.rootDir);
			Log.d("MediaSyncService", (new StringBuilder()).append("file observer path ").append(service.directoryWatchers.values()).toString());
			service.registerMediaObserver(Uri.parse("content://media/external"));
			try {
				// Scan exceptions are printed so they do not escape run.
				service.scanAndSync(service.rootDir);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
}
