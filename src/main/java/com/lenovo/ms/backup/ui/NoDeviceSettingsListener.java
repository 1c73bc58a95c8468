/*
 * Click handler on the no-device view that sends the user to the account page. It keeps no state
 * beyond the owning view, which supplies the activity.
 */
package com.lenovo.ms.backup.ui;

import android.view.View;

import com.lenovo.ms.account.AccountHelper;

class NoDeviceSettingsListener implements View.OnClickListener {
	private final SyncViewNoDeviceFoundView owner;

	NoDeviceSettingsListener(
			SyncViewNoDeviceFoundView syncViewNoDeviceFoundView) {
		owner = syncViewNoDeviceFoundView;
	}

	@Override
	public void onClick(View v) {
		// Opens the account page using owner.activity as the context.
		AccountHelper.openAccountPage(this.owner.activity);
	}
}
