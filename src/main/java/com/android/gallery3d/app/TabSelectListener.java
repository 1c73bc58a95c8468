package com.android.gallery3d.app;

import com.android.gallery3d.ui.MediaTabBar;

/**
 * Tab 0 reopens the current tab and reattaches the progress view. Tabs 1-3 open videos, music and
 * files, in MediaTabBar's order.
 */
class TabSelectListener extends MediaTabBar.EmptyTabListener {
	final AlbumPage2 page;

	TabSelectListener(AlbumPage2 page) {
		this.page = page;
	}

	@Override
	public void onTabSelected(int index) {
		switch (index) {
		case 0:
			page.openTab(0);
			page.attachProgress(page.progressView);
			break;
		case 1:
			page.openVideos();
			break;
		case 2:
			page.openMusic();
			break;
		case 3:
			page.openFiles();
		}
	}
}
