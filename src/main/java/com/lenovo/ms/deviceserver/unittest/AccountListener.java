/*
 * Passes share callbacks to the test activity. Only a share removal acts: it stores the account in
 * pendingAccount and opens dialog 1, whose Yes and No buttons then enable or disable that
 * account's device.
 */
package com.lenovo.ms.deviceserver.unittest;

import com.lenovo.ms.magicruntime.api.MagicApi;
import com.lenovo.ms.magicruntime.api.ShareRequest;

class AccountListener implements MagicApi.DeviceStatusListener {
	final DeviceServerActivity activity;
	
	AccountListener(DeviceServerActivity a)
	{
		activity = a;
	}

	@Override
	public void onShareAdded(ShareRequest shareRequest) {

	}

	@Override
	public void onShareRemoved(String account) {
		activity.pendingAccount = account;
		activity.showDialog(1);
	}

	@Override
	public void onShareUpdated(ShareRequest shareRequest) {
	}

	@Override
	public void onShareRevoked(ShareRequest shareRequest) {
	}

}
