/*
 * Handles the positive button of the shared-storage alert: it cancels the dialog, then finishes
 * the owning VideoListActivity, whichever button index arrives.
 */
package com.lenovo.ms.show.video.app;

import android.content.DialogInterface;

class ExitDialogListener implements DialogInterface.OnClickListener {

	final VideoListActivity activity;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		activity.finish();
	}

	ExitDialogListener(VideoListActivity activity) {
		this.activity = activity;
	}
}
