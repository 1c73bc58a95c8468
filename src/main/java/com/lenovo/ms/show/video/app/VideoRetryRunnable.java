/*
 * Retries loading the video list while an external volume is present and the activity's scan has
 * not finished, starting a new load thread and reposting the activity's rescan task ten seconds
 * later.
 */
package com.lenovo.ms.show.video.app;

import com.lenovo.ms.show.video.util.VideoUtils;

class VideoRetryRunnable implements Runnable {

	final VideoListActivity activity;
	int attempts = 0;
	int delayMillis = 10 * 1000;

	VideoRetryRunnable(VideoListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		attempts++;
		// attempts is raised before the check, so the first two runs start a load and the third
		// does nothing.
		if (VideoUtils.hasExternalVolume(activity.getContentResolver()) && !activity.scanFinished && attempts != 3) {
			activity.createLoadThread().start();
			activity.uiHandler.postDelayed(activity.rescanTask, delayMillis);
		}
	}
}
