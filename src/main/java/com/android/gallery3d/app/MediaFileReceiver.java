/*
 * Handles the three media-file broadcasts for FilePage. A begin queues a delayed hint, an end
 * stops loading, and a failure stops loading and shows the empty view. Nothing happens unless
 * GallerySettings reports remote mode.
 */
package com.android.gallery3d.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.gallery3d.data.GallerySettings;

class MediaFileReceiver extends BroadcastReceiver {
    final FilePage mOwner;

    MediaFileReceiver(FilePage owner) {
        mOwner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Outside remote mode every action is ignored, including unknown ones.
        if (GallerySettings.isRemote()) {
            if (action.equals("com.lenovo.leos.dc.portal.intent.action.GET_MEDIA_FILE_BEGIN")) {
                Log.e("***", "GET_MEDIA_FILE_BEGIN");
                // Schedules message 10, which shows the hint view, 1000 ms later.
                mOwner.uiHandler.sendEmptyMessageDelayed(10, 1000);
            } else if (action.equals("com.lenovo.leos.dc.portal.intent.action.GET_MEDIA_FILE_END")) {
                Log.e("***", "GET_MEDIA_FILE_END");
                // An end only stops loading; it shows neither the hint nor the empty view.
                mOwner.stopLoading();
            } else if (action.equals("com.lenovo.leos.dc.portal.intent.action.GET_MEDIA_FILE_FAILED")) {
                Log.e("***", "GET_MEDIA_FILE_FAILED");
                mOwner.stopLoading();
                // On failure, loading is stopped and then the empty-state view is shown.
                mOwner.showEmptyView();
            }
        }
    }
}
