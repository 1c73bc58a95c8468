package com.lenovo.ms;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Closes the portal menu with the MENU or BACK key.
 */
class MenuKeyListener implements DialogInterface.OnKeyListener {

	final MagicShareActivity activity;

	MenuKeyListener(MagicShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) {
			dialog.dismiss();
		}
		return false;
	}
}
