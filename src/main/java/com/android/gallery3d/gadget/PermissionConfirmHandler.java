/*
 * Shows a success toast for a confirmed permission: what 1 uses the one-time message, what 2 the
 * persistent one, and other codes show nothing before the base handler runs.
 */
package com.android.gallery3d.gadget;

import android.os.Handler;
import android.os.Message;

import com.lenovo.leos.dc.portal.R;

class PermissionConfirmHandler extends Handler {

	final PermissionConfirmActivity activity;

	PermissionConfirmHandler(PermissionConfirmActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			activity.showToast(activity.getResources().getString(R.string.msview_permission_onetime_success));
			break;
		case 2:
			activity.showToast(activity.getResources().getString(R.string.msview_permission_persistent_success));
			break;
		}
		super.handleMessage(msg);
	}
}
