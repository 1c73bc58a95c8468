package com.android.gallery3d.app;

import com.android.gallery3d.ui.SlotView;

/**
 * Forwards SlotView callbacks to FileListPage: tab selection to onItemClick, scrolling to
 * onScrolled, page change to onItemChanged, and slot removal to onItemDeselected.
 */
class FileSlotListener extends SlotView.Listener {
	final FileListPage owner;

	FileSlotListener(FileListPage opener) {
		owner = opener;
	}

	@Override
	public void onTabSelected(int position) {
		owner.onItemClick(position);
	}

	@Override
	public void onScrollTo(int newPosition, int oldPosition) {
		owner.onScrolled(newPosition, oldPosition);
	}

	@Override
	public void onPageChanged(int pageId) {
		owner.onItemChanged(pageId);
	}

	@Override
	public void onSlotRemoved(int slotIndex) {
		owner.onItemDeselected(slotIndex);
	}
}
