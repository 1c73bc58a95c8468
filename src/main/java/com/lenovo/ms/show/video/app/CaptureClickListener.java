/*
 * Starts the system video-capture activity from the owning VideoListActivity with an implicit
 * intent whenever the bound view is clicked.
 */
package com.lenovo.ms.show.video.app;

import android.content.Intent;
import android.view.View;

class CaptureClickListener implements View.OnClickListener {
	final VideoListActivity activity;
	CaptureClickListener(VideoListActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");
		activity.startActivity(intent);
	}
}
