package com.android.gallery3d.app;

import com.android.gallery3d.ui.LoadingView;

/**
 * Action 0 goes back; all other actions are ignored.
 */
class ButtonActionListener extends LoadingView.EmptyActionListener {
	final AlbumPage2 page;

	ButtonActionListener(AlbumPage2 paramAlbumPage2) {
		super();
		page = paramAlbumPage2;
	}

	@Override
	public void onAction(int arg) {
		switch (arg) {
		case 0:
			page.goBack();
			break;
		}
	}
}
