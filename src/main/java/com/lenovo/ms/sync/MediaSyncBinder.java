/*
 * Implements the service's binder interface on top of MediaSyncService state: the shared listener
 * list, the settings database, the cache tables and the directory watchers. Setters persist to the
 * settings store and then start work, either directly by rewatching and rescanning after a path
 * change, or by posting message 9 to the service handler.
 */
package com.lenovo.ms.sync;

import android.os.Message;
import android.util.Log;

import com.lenovo.ms.sync.observer.FileSyncObserver;

import java.util.Iterator;

class MediaSyncBinder extends IMediaSync.Stub
{

	final MediaSyncService service;

	MediaSyncBinder(MediaSyncService service)
	{
		super();
		this.service = service;
	}

	@Override
	public void registerListener(ISyncListener syncListener)
	{
		Log.d("MediaSyncService", "registerSyncListener");
		// Appends with no duplicate check, so registering the same listener twice adds it twice.
		MediaSyncService.callbacks.addElement(syncListener);
	}

	@Override
	public void setSharePath(String path)
	{
		Log.d("MediaSyncService", (new StringBuilder()).append("setSharePath ").append(path).toString());
		// The old watchers are stopped in the loop below. Only when the iterator is exhausted are
		// the map, the cache tables and the failed table cleared and a new observer started on the
		// new path, followed by recording and scanning.
		service.rootDir = service.ensureDirectory(path);
		service.settingsDb.updateSharePath(path);
		Iterator iterator = service.directoryWatchers.keySet().iterator();
		do
		{
			if(!iterator.hasNext())
			{
				service.directoryWatchers.clear();
				service.localCacheDb.deleteAllTables();
				service.failedMediaDb.dropFailedTable();
				(new FileSyncObserver(service, service.handler, path, service.directoryWatchers)).startWatching();
				service.recordFiles(service.rootDir);
				Log.d("MediaSyncService", (new StringBuilder()).append("map is ").append(service.directoryWatchers.values()).toString());
				service.scanAndSync(service.rootDir);
				return;
			}
			FileSyncObserver filesyncobserver = (FileSyncObserver)iterator.next();
			filesyncobserver.stopWatching();
		} while(true);
	}

	@Override
	public void setWifiOnly(boolean wifiOnly)
	{
		Log.d("MediaSyncService", (new StringBuilder()).append("setWifiOnly and ").append(wifiOnly).toString());
		// Stored as a mode number: true becomes 1 and false becomes 2, and isWifiOnly reads 1 back
		// as true.
		int netMode = !wifiOnly ? 2 : 1;
		service.settingsDb.updateNetMode(netMode);
		// Message 9 lets the handler start failed-upload retries now or defer them until the
		// running upload round ends.
		Message message = service.handler.obtainMessage(9);
		service.handler.sendMessage(message);
	}

	@Override
	public boolean isWifiOnly()
	{
		int netMode = service.settingsDb.queryNetMode();
		boolean wifiOnly = false;
		if(netMode == 1)
			wifiOnly = true;
		return wifiOnly;
	}

	@Override
	public String getSharePath()
	{
		return service.settingsDb.querySharePath();
	}

	@Override
	public void unregisterListener(ISyncListener syncListener)
	{
		// Holds the list's lock while iterating so the removal does not interleave with other code
		// locking the same list.
		synchronized(MediaSyncService.callbacks)
		{
			Iterator iterator = MediaSyncService.callbacks.iterator();
			while(iterator.hasNext())
			{
				ISyncListener listener = (ISyncListener)iterator.next();
				// Matches by binder, because each IPC call wraps the same listener in a new Proxy
				// object. Only the first match is removed.
				if(listener.asBinder() == syncListener.asBinder())
				{
					iterator.remove();
					break;
				}
			}
		}
	}
}
