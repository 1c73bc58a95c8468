/*
 * Position provider that returns the offset cached in RenderLock under each key. On a miss it
 * fills a shared default from the fallback's x, y and z, with 128 and 1 as the other values.
 */
package com.android.gallery3d.app;

import com.android.gallery3d.ui.PositionProvider;
import com.android.gallery3d.ui.RenderLock;

class ThumbnailEntryProvider implements PositionProvider {
	final AlbumPage2 page;
	final RenderLock thumbnailCache;
	private final RenderLock.Offset defaultEntry;

	ThumbnailEntryProvider(AlbumPage2 page, RenderLock thumbnailcache) {
		this.page = page;
		thumbnailCache = thumbnailcache;
		defaultEntry = new RenderLock.Offset();
	}

	@Override
	public RenderLock.Offset getPosition(long key, RenderLock.Offset fallback) {
		RenderLock.Offset offset = thumbnailCache.get(Long.valueOf(key));
		if (offset == null) {
			// The same object is returned on every miss, so its values change with the next miss.
			offset = defaultEntry;
			offset.set(fallback.x, fallback.y, 128.0F, fallback.z, 1.0F);
		}
		return offset;
	}
}
