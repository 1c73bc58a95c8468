package com.lenovo.ms.feedback;

import android.view.View;

/**
 * Closes the screen without saving or uploading the text.
 */
class FeedBackBackClickListener implements View.OnClickListener {
	final FeedBackActivity activity;

	FeedBackBackClickListener(FeedBackActivity paramFeedBackActivity) {
		activity = paramFeedBackActivity;
	}

	@Override
	public void onClick(View paramView) {
		activity.finish();
	}
}
