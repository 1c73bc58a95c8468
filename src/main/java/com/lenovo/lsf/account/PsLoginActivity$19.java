/*
 * Click listener that starts the activity's one-key registration flow whenever the bound view is
 * clicked.
 */
package com.lenovo.lsf.account;

import android.view.View;

class PsLoginActivity$19 implements View.OnClickListener {
	final PsLoginActivity activity;
	
	PsLoginActivity$19 (PsLoginActivity activity) {
		this.activity = activity;
	}

	public void onClick(View paramView) {
		this.activity.startOneKeyRegisterProgress();
	}
}
