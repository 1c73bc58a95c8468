/*
 * Background job started by createLoadThread: it reloads the video list, resets the scroll and
 * loader flags, then posts message 0.
 */
package com.lenovo.ms.show.video.app;

class LoadDataRunnable implements Runnable {
	final VideoListActivity activity;
	@Override
	public void run() {
		activity.loadVideos();
		activity.resetLoadState();
		activity.messageHandler.sendEmptyMessage(0);
	}
	LoadDataRunnable(VideoListActivity activity) {
		this.activity = activity;
	}
}
