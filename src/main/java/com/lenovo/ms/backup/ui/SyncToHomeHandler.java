/*
 * Maps messages to screens of SyncToHomeActivity: 0 shows view 5, 1 shows view 1 and 2 shows view
 * 8. Message 3 shows a short error toast through the application context, and other codes are
 * ignored.
 */
package com.lenovo.ms.backup.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.backup.core.AppConstant;

class SyncToHomeHandler extends Handler {
	final SyncToHomeActivity activity;

	SyncToHomeHandler(SyncToHomeActivity activity) {
		this.activity = activity;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			this.activity.showView(5);
			break;
		case 1:
			this.activity.showView(1);
			break;
		case 2:
			this.activity.showView(8);
			break;
		case 3:
			Toast.makeText(AppConstant.getApplicationContext(),
					R.string.backup_error_info, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
}
