/*
 * Reacts to two broadcasts for the sync service. Connectivity changes restart failed-upload
 * retries once the service is initialized. A user-status broadcast with status 2 either resets
 * local sync state for a different signed-in account or just resumes retries for the same account.
 */
package com.lenovo.ms.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lenovo.ms.sync.utility.SyncUtils;

class NetworkChangeReceiver extends BroadcastReceiver
{

	final MediaSyncService service;

	NetworkChangeReceiver(MediaSyncService service)
	{
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		SyncUtils.NetworkType networkType = SyncUtils.getNetworkType(context);
		Log.d("MediaSyncService", (new StringBuilder()).append("receive network change and networkState is ").append(networkType).toString());
		// Connectivity changes are ignored until the first upload round has finished. After that,
		// retries start with no delay when a network is present and no upload is running.
		if(service.initialized && "android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
			if ((SyncUtils.getNetworkType(context) != SyncUtils.NetworkType.NOTHING)
					&& (!service.settingsDb.queryUploadStatus())) {
				service.startFailDbTimer(0L);
			}
		} else if ("android.intent.action.LENOVOUSER_STATUS".equals(action))
		{
			Bundle bundle = intent.getExtras();
			String status=bundle.getString("status");
			if ("2".equals(status))
			{
				Log.d("MediaSyncService", "log in lenovo account");
				String userName = SyncUtils.getUserName(service);
				// A different account clears the cache and failed tables and rescans the share
				// root on a separate ReloadThread, not on the receiver's thread.
				if(!(service.settingsDb.queryLenovoAccount()).equals(userName)) {
					service.settingsDb.updateLenovoAccount(userName);
					service.localCacheDb.deleteAllTables();
					service.failedMediaDb.dropFailedTable();
					new ReloadThread(this).start();
				} else
				{
					service.startFailDbTimer(0L);
				}
			}
		}
	}
}
