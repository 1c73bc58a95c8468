package com.lenovo.ms.feedback;

import android.widget.RatingBar;

/**
 * Copies every rating change, including programmatic ones, into the activity's score used at
 * submit time.
 */
class FeedBackRatingListener implements RatingBar.OnRatingBarChangeListener {
	final FeedBackActivity activity;

	FeedBackRatingListener(FeedBackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		activity.score = ratingBar.getRating();
	}

}
