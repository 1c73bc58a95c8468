/*
 * Click handler that opens the PsAuthenServiceL account page for a fixed realm, with
 * DeviceListActivity as the context.
 */
package com.android.gallery3d.app;

import android.view.View;

import com.lenovo.lsf.account.PsAuthenServiceL;

class LoginClickListener implements View.OnClickListener {
	final DeviceListActivity activity;

	LoginClickListener(DeviceListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		PsAuthenServiceL.showAccountPage(activity, "auth-realm.example");
	}
}
