/*
 * Thread that sleeps five seconds and then asks the media store to cancel the video thumbnail
 * request for its request's id. An interrupt only cuts the wait short, and any error from the
 * cancel is ignored.
 */
package com.android.gallery3d.data;

import android.provider.MediaStore;

class ThumbnailCancelThread extends Thread {
    final VideoThumbnailLoader.Request owner;

    ThumbnailCancelThread(VideoThumbnailLoader.Request request) {
	owner = request;
    }

    @Override
    public void run() {
	try {
	    sleep(5000L);
	} catch (InterruptedException e) {
	}
	try {
	    MediaStore.Video.Thumbnails.cancelThumbnailRequest(
		    owner.activity.getContentResolver(), owner.id);
	} catch (Exception exception) {
	}
    }
}
