/*
 * Handles the Yes button of the accept dialog by enabling the device for the account that
 * AccountListener stored in pendingAccount.
 */
package com.lenovo.ms.deviceserver.unittest;

import android.content.DialogInterface;

class PositiveClickListener implements DialogInterface.OnClickListener {
	final DeviceServerActivity activity;
	
	PositiveClickListener(DeviceServerActivity a)
	{
		activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dlg, int i) {
		activity.magicApp.setDeviceEnabled(activity.pendingAccount, true);
	}
}
