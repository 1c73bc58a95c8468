/*
 * Cancel-button handler for the media-scan progress dialog: it schedules the activity's rescanTask
 * on uiHandler to run 10 seconds later.
 */
package com.lenovo.ms.show.video.app;

import android.content.DialogInterface;

class RetryDialogListener implements DialogInterface.OnClickListener {
	final VideoListActivity activity;
	
	RetryDialogListener(VideoListActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		activity.uiHandler.postDelayed(activity.rescanTask, 10000L);
	}
}
