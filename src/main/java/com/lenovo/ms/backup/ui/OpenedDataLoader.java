/*
 * Worker thread that fetches new-data counts for the opened view's bound device, fills the owner's
 * dataCounts map keyed by type, and then posts message 0 to the owner's syncHandler so the UI
 * update runs on that handler's thread.
 */
package com.lenovo.ms.backup.ui;

import android.util.Log;

import com.lenovo.ms.backup.core.SyncDataHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class OpenedDataLoader extends Thread {
	private final SyncViewRelatedDeviceAutoSyncOpenedView owner;

	OpenedDataLoader(
			SyncViewRelatedDeviceAutoSyncOpenedView syncViewRelatedDeviceAutoSyncOpenedView) {
		owner = syncViewRelatedDeviceAutoSyncOpenedView;
	}

	@Override
	public void run() {
		SyncDataHelper helper = SyncDataHelper.getInstance();
		try {
			JSONObject data = helper.getNewDataJson(this.owner.boundDevice.device
					.getDeviceId());
			JSONArray infos = data.getJSONArray("list");
			for (int i = 0; i < infos.length(); i++) {
				JSONObject info = infos.getJSONObject(i);
				int type = info.getInt("type");
				JSONObject context = info.getJSONObject("context");
				String counts = context.getString("counts");
				// Counts arrive as strings and a repeated type overwrites the earlier entry. A
				// non-numeric count throws NumberFormatException, which is not a JSONException, so
				// it ends the thread before message 0 is sent.
				this.owner.dataCounts.put(type, Integer.valueOf(counts));
				Log.i("SyncViewRelatedDeviceAutoSyncOpenedView",
						"SyncViewRelatedDeviceAutoSyncClosedView checkNewDatas type : "
								+ type);
				Log.i("SyncViewRelatedDeviceAutoSyncOpenedView",
						"SyncViewRelatedDeviceAutoSyncClosedView checkNewDatas counts : "
								+ counts);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sent even after a JSONException, so the view still refreshes, using any counts stored
		// before the failure.
		this.owner.syncHandler.sendEmptyMessage(0);
	}

}
