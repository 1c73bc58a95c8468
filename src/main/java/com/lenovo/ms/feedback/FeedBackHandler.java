package com.lenovo.ms.feedback;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lenovo.leos.dc.portal.R;

/**
 * Runs on the UI thread and applies results from the commit path and the text watcher. It closes
 * the spinner, saves unsent text, finishes the screen, or updates the character prompt.
 */
class FeedBackHandler extends Handler {
	final FeedBackActivity activity;

	FeedBackHandler(FeedBackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// Dispatch is on arg1, not msg.what.
		int what = msg.arg1;
		String content;
		switch (what) {
		case 0:
			activity.removeDialog(1);
			activity.finish();
			break;
		case 1:
			activity.removeDialog(1);
			// msg.obj must carry the feedback text here.
			content = msg.obj.toString();
			activity.saveFeedback(content, activity.module, activity.score);
			Toast.makeText(activity, R.string.sucess_feedback,
					Toast.LENGTH_SHORT).show();
			activity.finish();
			break;
		case 2:
			int value = msg.arg2;
			// For example, 120 typed characters gives 500 - 120 = 380 shown as remaining.
			int leftNum = 500 - value;
			String maxNumStr = String.format(activity.getResources().getString(
					R.string.user_advice_text), leftNum);
			activity.promptView.setText(maxNumStr);
			break;
		default:
			break;
		}
	}
}
