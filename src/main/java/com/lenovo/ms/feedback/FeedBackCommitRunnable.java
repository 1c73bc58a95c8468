package com.lenovo.ms.feedback;

import android.os.Message;

/**
 * Uploads one feedback text off the UI thread and reports the outcome to the activity's handler.
 */
class FeedBackCommitRunnable implements Runnable {
	final String feedbackText;

	final FeedBackCommitClickListener activityListener;

	FeedBackCommitRunnable(
			FeedBackCommitClickListener listener,
			String text) {
		activityListener = listener;
		feedbackText = text;
	}

	@Override
	public void run() {
		// Module and score are read from the activity at run time, not captured when the thread
		// was created.
		boolean sucess = FeedBackUtil.submitFeedback(activityListener.activity, feedbackText,
				activityListener.activity.module,
				activityListener.activity.score);
		if (sucess) {
			Message msg = new Message();
			msg.arg1 = 0;
			activityListener.activity.handler.sendMessage(msg);
		} else {

			// On failure the text travels in msg.obj, so the handler can save it locally.
			Message msg = new Message();
			msg.arg1 = 1;
			msg.obj = feedbackText;
			activityListener.activity.handler.sendMessage(msg);
		}
	}
}
