/*
 * Click handler that requests account data from PsAuthenServiceL for a fixed realm, with an
 * AuthCallback bound to this listener.
 */
package com.android.gallery3d.app;

import android.view.View;

import com.lenovo.lsf.account.PsAuthenServiceL;

class AccountClickListener implements View.OnClickListener {
	final DeviceListActivity activity;

	AccountClickListener(DeviceListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		PsAuthenServiceL.getStData(activity, "auth-realm.example", new AuthCallback(this), true);
	}
}
