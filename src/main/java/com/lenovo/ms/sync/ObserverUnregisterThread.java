/*
 * Tears down the service's watching on a background thread. It stops each directory watcher held
 * as a key of the map, unregisters the media content observer if one was registered, and only then
 * empties the map.
 */
package com.lenovo.ms.sync;

import android.util.Log;

import com.lenovo.ms.sync.observer.FileSyncObserver;

import java.util.Iterator;

class ObserverUnregisterThread extends Thread
{

	final MediaSyncService service;

	ObserverUnregisterThread(MediaSyncService mediaSyncService)
	{
		super();
		service = mediaSyncService;
	}

	@Override
	public void run()
	{
		for (Iterator iterator = service.directoryWatchers.keySet().iterator(); iterator.hasNext();) {
			FileSyncObserver observer = (FileSyncObserver) iterator.next();
			observer.stopWatching();
		}
		if (service.mediaObserver != null) {
			Log.d("MediaSyncService", "unregisterContentObserver");
			service.getContentResolver().unregisterContentObserver(
					service.mediaObserver);
		}
		service.directoryWatchers.clear();
	}
}
