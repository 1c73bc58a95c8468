package com.lenovo.ms;

import android.content.DialogInterface;

/**
 * Yes on the shortcut prompt: remembers the answer and adds the shortcut.
 */
class ConfirmClickListener implements DialogInterface.OnClickListener {

	final MagicShareActivity activity;

	ConfirmClickListener(MagicShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.setShortcutPrompt(activity.preferences, true);
		activity.addShortcut();
	}
}
