/*
 * Drives VideoPage's hint view and remote video from five broadcasts, and only in remote mode. A
 * fetch begin cancels any queued message 1. A fetch end or a scan end hides the hint and opens the
 * remote video. A fetch failure replaces the hint with the empty view, and a scan begin shows the
 * hint.
 */
package com.android.gallery3d.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.gallery3d.data.GallerySettings;

class VideoScanReceiver extends BroadcastReceiver {
    final VideoPage mOwner;

    VideoScanReceiver(VideoPage owner) {
        mOwner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (GallerySettings.isRemote()) {
            if (action.equals("com.lenovo.leos.dc.portal.intent.action.GET_MEDIA_VIDEO_BEGIN")) {
                AppLogger.error("***", "GET_MEDIA_VIDEO_BEGIN");
                // Only pending messages with code 1 are removed; other queued messages stay.
                mOwner.messageHandler.removeMessages(1);
            } else if (action.equals("com.lenovo.leos.dc.portal.intent.action.GET_MEDIA_VIDEO_END")) {
                AppLogger.error("***", "GET_MEDIA_VIDEO_END");
                mOwner.hideHintView();
                mOwner.openRemoteVideo();
            } else if (action.equals("com.lenovo.leos.dc.portal.intent.action.GET_MEDIA_VIDEO_FAILED")) {
                AppLogger.error("***", "GET_MEDIA_VIDEO_FAILED");
                mOwner.hideHintView();
                // On failure, the hint is replaced by the empty-state view.
                mOwner.showEmptyView();
            } else if (action.equals("com.lenovo.leos.dc.portal.intent.action.SCANNER_MEDIA_VIDEO_BEGIN")) {
                AppLogger.error("***", "SCANNER_MEDIA_VIDEO_BEGIN");
                // The hint is hidden before it is shown, so the sequence is the same whether or
                // not a hint was already up.
                mOwner.hideHintView();
                mOwner.showHintView();
            } else if (action.equals("com.lenovo.leos.dc.portal.intent.action.SCANNER_MEDIA_VIDEO_END")) {
                AppLogger.error("***", "SCANNER_MEDIA_VIDEO_END");
                // A scan end does the same as a fetch end: it hides the hint and opens the remote
                // video.
                mOwner.hideHintView();
                mOwner.openRemoteVideo();
            }
        }
    }
}
