/*
 * UI-thread handler for the select-device view: message 0 refreshes the view, message 1 shows view
 * 4, and other codes do nothing.
 */
package com.lenovo.ms.backup.ui;

import android.os.Handler;
import android.os.Message;

class SelectDeviceHandler extends Handler{
	final SyncViewSelectDeviceView view;
	SelectDeviceHandler(SyncViewSelectDeviceView view)
	{
		this.view = view;
	}
	public void handleMessage(Message msg) {
		switch (msg.what) 
		{
		case 0:
			this.view.refresh();
			break;
		case 1:
			this.view.activity.showView(4);
		}
	}
}
