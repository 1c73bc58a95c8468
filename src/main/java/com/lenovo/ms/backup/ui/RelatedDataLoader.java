/*
 * Worker thread for the closed auto-sync view. It asks SyncDataHelper for the bound device's
 * new-data JSON, stores each entry's "context"."counts" in the owner's dataCounts map under its
 * "type", and then posts message 0 to the owner's syncHandler.
 */
package com.lenovo.ms.backup.ui;

import android.util.Log;

import com.lenovo.ms.backup.core.SyncDataHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RelatedDataLoader extends Thread {
	private final SyncViewRelatedDeviceAutoSyncClosedView owner;

	RelatedDataLoader(
			SyncViewRelatedDeviceAutoSyncClosedView syncViewRelatedDeviceAutoSyncClosedView) {
		owner = syncViewRelatedDeviceAutoSyncClosedView;
	}

	@Override
	public void run() {
		try {
			JSONObject data = SyncDataHelper.getInstance().getNewDataJson(
					this.owner.boundDevice.device.getDeviceId());
			JSONArray infos = data.getJSONArray("list");
			for (int i = 0; i < infos.length(); i++) {
				JSONObject info = infos.getJSONObject(i);
				int type = info.getInt("type");
				JSONObject context = info.getJSONObject("context");
				String counts = context.getString("counts");
				// A repeated type overwrites the earlier count. A non-numeric count throws
				// NumberFormatException, which escapes the JSONException catch and ends the thread
				// without posting message 0.
				this.owner.dataCounts.put(type, Integer.valueOf(counts));
				Log.i("SyncViewRelatedDeviceAutoSyncClosedView",
						"SyncViewRelatedDeviceAutoSyncClosedView checkNewDatas type : "
								+ type);
				Log.i("SyncViewRelatedDeviceAutoSyncClosedView",
						"SyncViewRelatedDeviceAutoSyncClosedView checkNewDatas counts : "
								+ counts);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Posted even after a JSONException, so the view still refreshes with any counts stored
		// before the failure.
		this.owner.syncHandler.sendEmptyMessage(0);
	}
}
