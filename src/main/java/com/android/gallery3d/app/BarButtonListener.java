/*
 * Routes title bar actions to AlbumPage2: action 0 goes back, action 1 retries the load, and other
 * codes are ignored.
 */
package com.android.gallery3d.app;

import com.android.gallery3d.ui.TitleBarView;

class BarButtonListener extends TitleBarView.NoOpListener {
	final AlbumPage2 page;

	BarButtonListener(AlbumPage2 page) {
		this.page = page;
	}

	@Override
	public void onAction(int arg) {
		switch (arg) {
		case 0:
			page.goBack();
			break;
		case 1:
			page.retryLoad();
			break;
		}
	}

}
