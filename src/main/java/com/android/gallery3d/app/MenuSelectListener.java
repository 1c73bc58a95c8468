/*
 * Forwards each item chosen in the menu to AlbumPage2.onMenuItemSelected, passing the selected
 * IconLabel through unchanged.
 */
package com.android.gallery3d.app;

import com.android.gallery3d.ui.IconLabel;
import com.android.gallery3d.ui.MenuItemListener;

class MenuSelectListener implements MenuItemListener {
	final AlbumPage2 page;

	MenuSelectListener(AlbumPage2 page) {
		this.page = page;
	}

	@Override
	public void onItemSelected(IconLabel caption) {
		page.onMenuItemSelected(caption);
	}
}
