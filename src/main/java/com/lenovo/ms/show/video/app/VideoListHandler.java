/*
 * Applies UI-thread messages to the video list activity it holds. Message 0 ends loading. Message
 * 1 resets the list selection and refreshes the device popup and shortcut view when each one
 * exists.
 */
package com.lenovo.ms.show.video.app;

import android.os.Handler;
import android.os.Message;

class VideoListHandler extends Handler {

	final VideoListActivity activity;
	
	VideoListHandler(VideoListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 0:
			// loading finished: rebuild the list and close the progress dialog
			activity.loadState = 1;
			activity.rebuildAdapter();
			activity.removeDialog(0);
			activity.showScanDialogOnce();
			break;
		// The null checks let this message arrive before either view has been created.
		case 1:
			activity.adapter.clearSelection();
			if (activity.devicePopup != null) {
				activity.devicePopup.isWifiConnected();
			}
			
			if (activity.shortCutView != null) {
				activity.shortCutView.refresh();
			}
			break;
		default:
			break;
		}
	}

}
