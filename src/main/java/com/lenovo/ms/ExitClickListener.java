package com.lenovo.ms;

import android.content.DialogInterface;

/**
 * OK on the old-version prompt: asks to uninstall the old package, then leaves the portal.
 */
class ExitClickListener implements DialogInterface.OnClickListener {

	final MagicShareActivity activity;

	ExitClickListener(MagicShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.uninstallSelf();
		activity.finish();
	}
}
