package com.android.gallery3d.app;

import com.android.gallery3d.ui.ScrollView2;

/**
 * Forwards slot view gestures to MusicAlbumPage: a tap starts playback of the track, a press
 * selects it, the release clears the selection, a long press goes to onItemSelected and
 * scrolling to onScrolled.
 */
class MusicSlotListener extends ScrollView2.ScrollListener {
	final MusicAlbumPage owner;

	MusicSlotListener(MusicAlbumPage opener) {
		owner = opener;
	}

	@Override
	public void onItemSelected(int position) {
		owner.startPlayback(position);
	}

	@Override
	public void onIndexChanged(int position) {
		owner.onItemSelected(position);
	}

	@Override
	public void onScrollProgress(int position, int limit) {
		owner.onScrolled(position, limit);
	}

	@Override
	public void onItemReady(int position) {
		owner.onItemChanged(position);
	}

	@Override
	public void onSelectionChanged(int position) {
		owner.onItemDeselected(position);
	}
}
