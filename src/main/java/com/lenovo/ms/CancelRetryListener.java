package com.lenovo.ms;

import android.content.DialogInterface;

/**
 * A cancelled shortcut prompt comes again on a later start.
 */
class CancelRetryListener implements DialogInterface.OnCancelListener {

	final MagicShareActivity activity;

	CancelRetryListener(MagicShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.setShortcutPrompt(activity.preferences, false);
	}
}
