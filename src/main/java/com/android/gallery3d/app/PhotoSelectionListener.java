/*
 * Relays ItemSelectionManager events to ItemPage. Data and index changes redraw the page for the
 * current item. An index change also moves the action bar and records the index and item path in
 * the result intent returned to the caller. A state change finishes the page while it is resumed.
 */
package com.android.gallery3d.app;

import android.app.Activity;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaPath;

class PhotoSelectionListener implements ItemSelectionManager.SelectionManagerListener
{
	final ItemPage host;

    PhotoSelectionListener(ItemPage page)
    {
        super();
        host = page;
    }

	@Override
	public void onDataChanged() {
		MediaItem item = host.itemManager.getCurrentItem();
		if(item != null) {
			ItemPage.updateCurrentItem(host, item);
		}
	}

	@Override
	public void onIndexChanged(int currentIndex, MediaPath path) {
		host.actionBar.showPage(currentIndex);
		host.currentIndex = currentIndex;
		host.resultIntent.putExtra("index-hint", currentIndex);
		if(path != null) {
			host.resultIntent.putExtra("media-item-path", path.toString());
			MediaItem item = host.itemManager.getCurrentItem();
			if(item != null) {
				ItemPage.updateCurrentItem(host, item);
			}
		} else {
			// Without a path, the old path is removed so that the result does not name an earlier
			// item.
			host.resultIntent.removeExtra("media-item-path");
		}

		// The result is set again on every index change, so leaving the page always reports the
		// latest position.
		host.setResult(Activity.RESULT_OK, host.resultIntent);
	}

	@Override
	public void onStateChanged() {
		if(host.resumed) {
			host.mActivity.getDetails().finishState(host);
		}
	}
}
