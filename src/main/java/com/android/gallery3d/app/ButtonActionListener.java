/*
 * Forwards loading view actions to AlbumPage2; only action 0 has an effect, sending the page back,
 * and other codes are dropped.
 */
package com.android.gallery3d.app;

import com.android.gallery3d.ui.LoadingView;

class ButtonActionListener extends LoadingView.EmptyActionListener {
	final AlbumPage2 page;

	ButtonActionListener(AlbumPage2 page) {
		super();
		this.page = page;
	}

	@Override
	public void onAction(int action) {
		switch (action) {
		case 0:
			page.goBack();
			break;
		}
	}
}
