/*
 * ThreadSafeHandler bound to the GL root: message 0 shows AlbumPage2's loading indicator, 1 hides
 * it and refreshes slots, and any other code throws AssertionError.
 */
package com.android.gallery3d.app;

import android.os.Message;

import com.android.gallery3d.ui.GLRoot;
import com.android.gallery3d.ui.ThreadSafeHandler;

class PageMessageHandler extends ThreadSafeHandler {
	final AlbumPage2 page;

	PageMessageHandler(AlbumPage2 page, GLRoot root) {
		super(root);
		this.page = page;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 0:
			page.showLoadingIndicator();
			break;
		case 1:
			page.hideLoadingIndicator();
			page.refreshSlots();
			break;
		default:
			throw new AssertionError();
		}
	}
}
