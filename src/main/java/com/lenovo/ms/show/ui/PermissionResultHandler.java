/*
 * Handles the result codes posted by the grant and deny tasks and by the prompt's onDestroy.
 */
package com.lenovo.ms.show.ui;

import android.os.Handler;
import android.os.Message;

import com.lenovo.leos.dc.portal.R;

class PermissionResultHandler extends Handler {
	final PermissionConfirmActivity activity;

	PermissionResultHandler(PermissionConfirmActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Code 3 comes from onDestroy, which has already released the player itself, so only codes
		// 1, 2 and 4 release it here.
		if (msg.what != 3) {
			activity.player.release();
		}
		switch (msg.what) {
		case 1:
			activity.showToast(R.string.mshow_permission_onetime_success);
			break;
		case 2:
			activity.showToast(R.string.mshow_permission_persistent_success);
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
