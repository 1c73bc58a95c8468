package com.android.gallery3d.data;

import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.net.Uri;

import com.android.gallery3d.util.DataCache;

public abstract class MediaItem extends MediaObject {
	public MediaItem(MediaPath path, long version) {
		super(path, version);
	}

	/**
	 * Defaults: version 0, no paths, no file path, date 0 and no supported operations.
	 */
	public long getVersion() {
		return 0L;
	}

	public abstract DataCache.Job<Bitmap> requestImage(int type);

	public abstract String getBitmapKey();

	/**
	 * Writes 0 into the first two slots, so callers must pass an array of at least two.
	 */
	public void getLocation(double latLngs[]) {
		latLngs[0] = 0.0;
		latLngs[1] = 0.0;
	}

	public abstract DataCache.Job<BitmapRegionDecoder> requestLargeImage();

	/** How many media the item stands for: itself. */
	public int getMediaCount() {
		return 1;
	}

	public String[] getPaths() {
		return null;
	}

	public String getFilePath() {
		return null;
	}

	public long getDateInMs() {
		return 0L;
	}

	/** The uri of the item's own file; null when it has none. */
	public Uri getLocalFileUri() {
		return null;
	}

	public int getSupportedOperations() {
		return 0;
	}
}
