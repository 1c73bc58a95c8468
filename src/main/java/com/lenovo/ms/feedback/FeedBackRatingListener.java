package com.lenovo.ms.feedback;

import android.widget.RatingBar;

/**
 * Keeps activity.score in step with the bar, so a commit sends the latest rating.
 */
class FeedBackRatingListener implements RatingBar.OnRatingBarChangeListener {
	final FeedBackActivity activity;

	FeedBackRatingListener(FeedBackActivity paramFeedBackActivity) {
		activity = paramFeedBackActivity;
	}

	@Override
	public void onRatingChanged(RatingBar paramRatingBar, float paramFloat,
			boolean paramBoolean) {
		activity.score = paramRatingBar.getRating();
	}

}
