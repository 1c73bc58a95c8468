/*
 * Handles the No button of the accept dialog by disabling the device for the account that
 * AccountListener stored in pendingAccount.
 */
package com.lenovo.ms.deviceserver.unittest;

import android.content.DialogInterface;

class NegativeClickListener implements DialogInterface.OnClickListener {
	final DeviceServerActivity activity;
	
	NegativeClickListener(DeviceServerActivity a)
	{
		activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dlg, int i) {
		activity.magicApp.setDeviceEnabled(activity.pendingAccount, false);
	}
}
