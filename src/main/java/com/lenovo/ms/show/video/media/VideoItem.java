/*
 * Holds the fields of one external-storage video row, filled in through setters by VideoQuery.
 * loadThumbnail fetches the MediaStore mini thumbnail for the row's id, shrinks it, and stores it
 * in a caller-owned map keyed by id. The item's thumbnailState decides whether another fetch is
 * tried or the cached or placeholder bitmap is returned.
 */
package com.lenovo.ms.show.video.media;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.lenovo.ms.show.video.util.VideoUtils;

import java.util.Map;

public class VideoItem {
	private long bucketId = 0l;
	private long dateModified = 0l;
	private String displayName;
	private String durationText;
	private Integer id;
	/**
	 * Content URI that getUri appends the row id to; it is also checked for the rcp authority,
	 * whose items get no thumbnail.
	 */
	private final Uri baseUri;
	private final ContentResolver resolver;
	private String path;
	private String sizeText;
	/**
	 * Starts at 0. It becomes 1 after a successful load and drops by one on each failure.
	 */
	private int thumbnailState;
	private String title;
	private boolean selected = false;
	private int retryCount = 0;
	private VideoQuery query = null;

	public VideoItem(Uri baseUri, ContentResolver resolver) {
		this.baseUri = baseUri;
		this.resolver = resolver;
		query = new VideoQuery();
	}

	/**
	 * Returns the new thumbnail on success. Otherwise it returns the cached bitmap for this id,
	 * then loadingBmp, or null when no map is given.
	 */
	public Bitmap loadThumbnail(Map<Integer, Bitmap> thumbnailMap, Bitmap loadingBmp, int height) {
		// thumbnailState is 1 once loaded and counts down on failures; give up after three
		if ((thumbnailState != 1) && (thumbnailState > -3)) {
			Bitmap thumbnail;
			// Items from this authority always count as a failed load.
			if ((baseUri.toString()).contains("com.lenovo.leos.dc.rcp")) {
				thumbnail = null;
			} else {
				thumbnail = MediaStore.Video.Thumbnails.getThumbnail(resolver, getId().intValue(),
						MediaStore.Video.Thumbnails.MINI_KIND, null);
			}
			// Small screens get a fixed 77x58 bitmap before the final shaping step.
			if (height <= 480) {
				thumbnail = VideoUtils.resizeBitmap(thumbnail, 77, 58);
			}
			thumbnail = checkThumbnail(thumbnail);
			if (thumbnail != null) {
				thumbnailState = 1;
				if (thumbnailMap != null) {
					if (thumbnailMap.get(getId()) != null) {
						thumbnailMap.remove(getId());
					}
					thumbnailMap.put(getId(), thumbnail);
				}
			} else {
				// Failures go 0 to -1 to -2 to -3, and at -3 the guard above stops further
				// fetches.
				thumbnailState--;
				if (thumbnailMap != null) {
					Bitmap cached = thumbnailMap.get(getId());
					return cached != null ? cached : loadingBmp;
				}
				return null;
			}
			return thumbnail;
		} else if (thumbnailMap != null) {
			Bitmap cached = thumbnailMap.get(getId());
			return cached != null ? cached : loadingBmp;
		} else {
			return null;
		}
	}

	/**
	 * A landscape bitmap passes through createThumbnail first, and every input, null included,
	 * then goes through scaleDownToLimit.
	 */
	private Bitmap checkThumbnail(Bitmap thumbBitmap) {
		if (thumbBitmap != null) {
			if (thumbBitmap.getWidth() > thumbBitmap.getHeight()) {
				thumbBitmap = VideoUtils.createThumbnail(thumbBitmap);
			}
		}
		return VideoUtils.scaleDownToLimit(thumbBitmap, true);
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setBucketId(long bucketId) {
		this.bucketId = bucketId;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDurationText() {
		return durationText;
	}

	public void setDateModified(long dateModified) {
		this.dateModified = dateModified;
	}

	public void setDurationText(String durationText) {
		this.durationText = durationText;
	}

	public Integer getId() {
		return id;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * For example, an id of 42 gives the base URI followed by "/42".
	 */
	public Uri getUri() {
		return Uri.withAppendedPath(baseUri, String.valueOf(id));
	}

	public void setSizeText(String sizeText) {
		this.sizeText = sizeText;
	}

	public int getThumbnailState() {
		return thumbnailState;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}
}
