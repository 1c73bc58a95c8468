package com.lenovo.ms;

import android.view.View;

/**
 * The portal's menu button opens the menu dialog.
 */
class ShowDialogClickListener implements View.OnClickListener {

	final MagicShareActivity activity;

	ShowDialogClickListener(MagicShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.menuDialog.show();
	}
}
