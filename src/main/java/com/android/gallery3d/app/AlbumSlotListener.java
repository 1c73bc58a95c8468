/*
 * Forwards grid events to AlbumPage: a chosen item becomes onSlotClick, scroll progress becomes
 * onViewportChanged, and a selection change becomes onSlotReleased.
 */
package com.android.gallery3d.app;

import com.android.gallery3d.ui.ScrollView2;

class AlbumSlotListener extends ScrollView2.ScrollListener
{
    final AlbumPage host;

    AlbumSlotListener(AlbumPage page)
    {
        super();
        host = page;
    }

	@Override
	public void onItemSelected(int position) {
		host.onSlotClick(position);
	}

	@Override
	public void onScrollProgress(int first, int last) {
		host.onViewportChanged(first, last);
	}
	
	@Override
	public void onSelectionChanged(int position)
    {
        host.onSlotReleased(position);
    }
}
