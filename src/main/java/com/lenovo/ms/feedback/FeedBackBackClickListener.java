package com.lenovo.ms.feedback;

import android.view.View;

/**
 * Closes the feedback screen without submitting or saving anything.
 */
class FeedBackBackClickListener implements View.OnClickListener {
	final FeedBackActivity activity;

	FeedBackBackClickListener(FeedBackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
