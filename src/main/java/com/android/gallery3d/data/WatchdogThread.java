package com.android.gallery3d.data;

import android.provider.MediaStore;

/**
 * Started beside a thumbnail request of the media store: after five seconds it cancels the
 * requests still pending for the job's resolver, so a stuck request does not hold the job.
 */
class WatchdogThread extends Thread {
    final RemoteImage.LocalThumbnailJob owner;

    WatchdogThread(RemoteImage.LocalThumbnailJob job) {
        owner = job;
        setDaemon(true);
    }

    @Override
    public void run() {
        try {
            sleep(5000L);
        } catch (InterruptedException e) {
        }
        try {
            MediaStore.Images.Thumbnails.cancelThumbnailRequest(owner.app.getContentResolver(), -1L);
        } catch (Exception e) {
        }
    }
}
