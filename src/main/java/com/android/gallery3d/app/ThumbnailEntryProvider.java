package com.android.gallery3d.app;

import com.android.gallery3d.ui.PositionProvider;
import com.android.gallery3d.ui.RenderLock;

class ThumbnailEntryProvider implements PositionProvider {
	final AlbumPage2 page;
	final RenderLock thumbnailCache;
	private final RenderLock.Offset defaultEntry;

	ThumbnailEntryProvider(AlbumPage2 paramAlbumPage2, RenderLock thumbnailcache) {
		page = paramAlbumPage2;
		thumbnailCache = thumbnailcache;
		defaultEntry = new RenderLock.Offset();
	}

	@Override
	public RenderLock.Offset getPosition(long l, RenderLock.Offset entry) {
		RenderLock.Offset entry2 = thumbnailCache.get(Long.valueOf(l));
		if (entry2 == null) {
			entry2 = defaultEntry;
			entry2.set(entry.x, entry.y, 128.0F, entry.z, 1.0F);
		}
		return entry2;
	}
}
