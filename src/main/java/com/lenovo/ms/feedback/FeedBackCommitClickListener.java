package com.lenovo.ms.feedback;

import android.os.Message;
import android.view.View;

/**
 * Handles the commit button by choosing between a background upload and local storage, based on
 * network availability.
 */
class FeedBackCommitClickListener implements View.OnClickListener {
	final FeedBackActivity activity;

	FeedBackCommitClickListener(FeedBackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Newlines are stripped, so multi-line input is sent as one line.
		String feedbackText = activity.feedbackText.getText().toString()
				.replaceAll("\n", "");
		Boolean canConnect = activity.isNetworkAvailable();
		if (canConnect) {
			activity.showDialog(1);
			new Thread(new FeedBackCommitRunnable(this, feedbackText)).start();
		} else {
			// Offline path: arg1 1 with the text makes the handler store it for later upload.
			Message msg = new Message();
			msg.arg1 = 1;
			msg.obj = feedbackText;
			activity.handler.sendMessage(msg);
		}
	}
}
