/*
 * Supplies slot positions for FileListPage: the Offset cached in the RenderLock under the item id,
 * or on a miss a copy of the given Offset with z set to 128.
 */
package com.android.gallery3d.app;

import com.android.gallery3d.ui.RenderLock;
import com.android.gallery3d.ui.PositionProvider;

class CopySlotLayout implements PositionProvider {
	final FileListPage owner;
	final RenderLock slotCache;
	private final RenderLock.Offset tempSpec;

	CopySlotLayout(FileListPage opener, RenderLock cache) {
		owner = opener;
		slotCache = cache;
		tempSpec = new RenderLock.Offset();
	}

	@Override
	public RenderLock.Offset getPosition(long itemId, RenderLock.Offset original) {
		RenderLock.Offset result = slotCache.get(itemId);
		if (result == null) {
			// The fallback is one reused instance, so each miss overwrites the Offset returned by
			// the previous miss.
			tempSpec.copyFrom(original);
			tempSpec.z = 128.0F;
			result = tempSpec;
		}
		return result;
	}
}
