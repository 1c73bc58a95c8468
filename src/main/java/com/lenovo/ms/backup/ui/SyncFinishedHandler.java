/*
 * Handler for the sync-finished view that, on message 0, clears the shared completed counts of one
 * device; other messages only reach the base handler.
 */
package com.lenovo.ms.backup.ui;

import android.os.Handler;
import android.os.Message;

import com.lenovo.ms.backup.SyncDeviceManager;
import com.lenovo.ms.backup.core.SyncDataHelper;
import com.lenovo.ms.magicruntime.api.MagicDevice;

class SyncFinishedHandler extends Handler {
	final SyncViewSyncFinishedView view;
    SyncFinishedHandler(SyncViewSyncFinishedView view)
    {
    	this.view = view;
    }
    public void handleMessage(Message msg){
    	super.handleMessage(msg);
        switch (msg.what) {
        case 0:
        	try {
				SyncDeviceManager manager = SyncDeviceManager
						.getInstance();
				MagicDevice device = null;
				// With no online devices the stored current device is used instead; it may be
				// null, and then nothing is cleared.
				if (manager.getOnlineDevices().isEmpty()) {
					device = manager
							.getCurrentDevice();
				} else {
					// When devices are online, the first one's device is the one whose counts are
					// cleared.
					device = manager
							.getOnlineDevices().get(0).device;
				}

				if (device != null) {
					SyncDataHelper.getInstance().clearSharedCompletedCounts(
							device.getDeviceId());
				}

			} catch (Exception e) {
				// Failures are printed and swallowed so the handler does not throw on the UI
				// thread.
				e.printStackTrace();
			}
        }
    }
}
