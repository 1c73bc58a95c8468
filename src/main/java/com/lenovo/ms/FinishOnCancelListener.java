package com.lenovo.ms;

import android.content.DialogInterface;

/**
 * Cancelling the old-version prompt leaves the portal.
 */
class FinishOnCancelListener implements DialogInterface.OnCancelListener {

	final MagicShareActivity activity;

	FinishOnCancelListener(MagicShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
