package com.lenovo.ms.backup.ui;

import android.os.Handler;
import android.os.Message;

import com.lenovo.ms.backup.SyncDeviceManager;
import com.lenovo.ms.backup.core.SyncDataHelper;
import com.lenovo.ms.backup.core.SyncTaskState;
import com.lenovo.ms.magicruntime.api.MagicDevice;

/**
 * On message 0, clears the completed counts for the device that finished syncing.
 */
class SyncFinishedHandler extends Handler {
	final SyncViewSyncFinishedView view;
    SyncFinishedHandler(SyncViewSyncFinishedView paramSyncViewSyncFinishedView)
    {
    	this.view = paramSyncViewSyncFinishedView;
    }
    public void handleMessage(Message msg){
    	super.handleMessage(msg);
        switch (msg.what) {
        case 0:
        	try {
				SyncDeviceManager localSyncDeviceManager = SyncDeviceManager
						.getInstance();
				MagicDevice localMagicDevice = null;
				if (localSyncDeviceManager.getOnlineDevices().isEmpty()) {
					localMagicDevice = localSyncDeviceManager
							.getCurrentDevice();
				} else {
					// When devices are online, the first one's task is the device whose counts are
					// cleared.
					localMagicDevice = ((SyncTaskState) localSyncDeviceManager
							.getOnlineDevices().get(0)).task;
				}

				if (localMagicDevice != null) {
					SyncDataHelper.getInstance().clearSharedCompletedCounts2(
							localMagicDevice.getDeviceId());
				}

			} catch (Exception e) {
				// Any failure is printed and ignored, so the handler keeps receiving messages.
				e.printStackTrace();
			}
        }
    }
}
