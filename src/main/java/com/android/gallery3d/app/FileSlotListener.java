package com.android.gallery3d.app;

import com.android.gallery3d.ui.ScrollView2;

/**
 * Forwards slot view gestures to FileListPage: a tap to onItemClick, scrolling to onScrolled, a
 * press to onItemChanged, and the release to onItemDeselected.
 */
class FileSlotListener extends ScrollView2.ScrollListener {
	final FileListPage owner;

	FileSlotListener(FileListPage opener) {
		owner = opener;
	}

	@Override
	public void onItemSelected(int position) {
		owner.onItemClick(position);
	}

	@Override
	public void onScrollProgress(int newPosition, int oldPosition) {
		owner.onScrolled(newPosition, oldPosition);
	}

	@Override
	public void onItemReady(int pageId) {
		owner.onItemChanged(pageId);
	}

	@Override
	public void onSelectionChanged(int slotIndex) {
		owner.onItemDeselected(slotIndex);
	}
}
