package com.lenovo.ms;

import android.content.DialogInterface;

/**
 * No on the shortcut prompt: the prompt comes again on a later start.
 */
class RetryClickListener implements DialogInterface.OnClickListener {

	final MagicShareActivity activity;

	RetryClickListener(MagicShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.setShortcutPrompt(activity.preferences, false);
	}
}
