package com.lenovo.ms.feedback;

import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Reports the feedback length to the handler after each edit, so the prompt shows how many of the
 * 500 characters remain. Only afterTextChanged does any work.
 */
class FeedBackTextWatcher implements TextWatcher {
	final FeedBackActivity activity;

	FeedBackTextWatcher(FeedBackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		int totalLen = activity.feedbackText.getText().toString().length();

		// Above 500 characters no message is sent, so the prompt keeps its last value rather than
		// going negative.
		if (totalLen <= 500) {
			Message msg = new Message();
			msg.arg1 = 2;
			msg.arg2 = totalLen;
			activity.handler.sendMessage(msg);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s,
			int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start,
			int before, int count) {
	}
}
