/*
 * Broadcast receiver that drives AlbumPage2's loading state from remote media fetch and scan
 * events. Each recognised action is logged. The page then removes a pending message, hides or
 * shows its loading indicator, and either reloads its slots or reports a load failure.
 */
package com.android.gallery3d.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.gallery3d.data.GallerySettings;

class MediaStatusReceiver extends BroadcastReceiver {
	final AlbumPage2 page;

	MediaStatusReceiver(AlbumPage2 page) {
		this.page = page;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Outside remote mode the receiver ignores every broadcast.
		if (GallerySettings.isRemote()) {
			if (action.equals("com.lenovo.leos.dc.portal.intent.action.GET_MEDIA_PHOTO_BEGIN")) {
				AppLogger.error("***", "GET_MEDIA_PHOTO_BEGIN");
				// This only removes pending message 1 from the page's handler; the indicator is
				// left as it is.
				page.messageHandler.removeMessages(1);
				return;
			}

			if (action.equals("com.lenovo.leos.dc.portal.intent.action.GET_MEDIA_PHOTO_END")) {
				AppLogger.error("***", "GET_MEDIA_PHOTO_END");
				page.hideLoadingIndicator();
				page.refreshSlots();
				return;
			}

			if (action.equals("com.lenovo.leos.dc.portal.intent.action.GET_MEDIA_PHOTO_FAILED")) {
				AppLogger.error("***", "GET_MEDIA_PHOTO_FAILED");
				page.hideLoadingIndicator();
				page.showLoadFailed();
				return;
			}

			if (action.equals("com.lenovo.leos.dc.portal.intent.action.SCANNER_MEDIA_PHOTO_BEGIN")) {
				AppLogger.error("***", "SCANNER_MEDIA_PHOTO_BEGIN");
				page.hideLoadingIndicator();
				page.showLoadingIndicator();
				return;
			}

			if (action.equals("com.lenovo.leos.dc.portal.intent.action.SCANNER_MEDIA_PHOTO_END")) {
				AppLogger.error("***", "SCANNER_MEDIA_PHOTO_END");
				page.hideLoadingIndicator();
				page.refreshSlots();
			}
		}

	}
}
