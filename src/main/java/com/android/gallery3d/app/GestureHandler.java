/*
 * Adapter that forwards each ScrollView2 callback to one AlbumPage2 method, so the page owns all
 * scroll and selection behaviour. The fling result is the page's boolean, passed back unchanged.
 * The names differ on each side: an index change shows the tab popup, a ready item shows now
 * playing, and a selection change clears the item selection.
 */
package com.android.gallery3d.app;

import android.view.MotionEvent;

import com.android.gallery3d.ui.ScrollView2;

class GestureHandler extends ScrollView2.ScrollListener {
	final AlbumPage2 page;

	GestureHandler(AlbumPage2 page) {
		this.page = page;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {  
		return page.onFling(e1, e2, velocityX, velocityY);
	}

	@Override
	public void onIndexChanged(int index) {
		page.showTabPopup(index);
	}

	@Override
	public void onItemReady(int index) {
		page.showNowPlaying(index);
	}

	@Override
	public void onItemSelected(int index) {
		page.openItem(index);
	}

	@Override
	public void onSelectionChanged(int index) {
		page.clearItemSelection(index);
	}

	@Override
	public void onScrollProgress(int position, int total) {
		page.scrollTo(position, total);
	}
}
