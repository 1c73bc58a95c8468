/*
 * Reads every row of the external video MediaStore table, newest first, and turns each one into a
 * VideoItem carrying its id, names, path, dates, bucket and formatted duration and size. Column
 * positions are worked out once per instance from the fixed projection, and the cursor is then
 * read by those positions.
 */
package com.lenovo.ms.show.video.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.VideoColumns;

import com.lenovo.ms.show.video.util.VideoUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class VideoQuery {
	/**
	 * The column indexes below are positions in this array, so reordering it is safe but removing
	 * a column breaks the lookup.
	 */
	private static final String[] projection = { VideoColumns._ID, VideoColumns.DATA, VideoColumns.DATE_MODIFIED,
			VideoColumns.BUCKET_ID, VideoColumns.TITLE, VideoColumns.DISPLAY_NAME, VideoColumns.MINI_THUMB_MAGIC,
			VideoColumns.MIME_TYPE, VideoColumns.DURATION, VideoColumns.SIZE, VideoColumns.DATE_ADDED };
	private static Uri contentUri = Uri.parse("content://media/external/video/media");
	private final int bucketIdColumn;
	private final int dataColumn;
	private final int dateModifiedColumn;
	private final int displayNameColumn;
	private final int durationColumn;
	private final int idColumn;
	private final int sizeColumn;
	private final int titleColumn;

	/**
	 * Returns -1 when the name is absent, and reading that index from the cursor would then fail.
	 */
	private int columnIndex(String[] projection, String name) {
		int index = -1;
		for (int i = 0; i < projection.length; i++) {
			if (projection[i].equals(name)) {
				index = i;
				break;
			}
		}
		return index;
	}

	public VideoQuery() {
		idColumn = columnIndex(projection, VideoColumns._ID);
		dataColumn = columnIndex(projection, VideoColumns.DATA);
		dateModifiedColumn = columnIndex(projection, VideoColumns.DATE_MODIFIED);
		displayNameColumn = columnIndex(projection, VideoColumns.DISPLAY_NAME);
		titleColumn = columnIndex(projection, VideoColumns.TITLE);
		bucketIdColumn = columnIndex(projection, VideoColumns.BUCKET_ID);
		durationColumn = columnIndex(projection, VideoColumns.DURATION);
		sizeColumn = columnIndex(projection, VideoColumns.SIZE);
	}

	/**
	 * Tries up to 11 times with one second between tries, so it can block for about ten seconds.
	 * It still returns null if the provider never answers, so it must not run on the UI thread.
	 */
	private Cursor queryVideos(ContentResolver resolver, Uri baseUri) {
		int retryCount = 0;
		Cursor cursor = MediaStore.Images.Media.query(resolver, baseUri, projection, null, null, sortOrder());
		// the provider may not be ready yet, so retry for a while
		while ((cursor == null) && (retryCount < 10)) {
			retryCount++;
			VideoUtils.sleepQuietly(1000L);
			cursor = MediaStore.Images.Media.query(resolver, baseUri, projection, null, null, sortOrder());
		}
		return cursor;
	}

	/**
	 * Newest-added videos come first, which fixes the list order.
	 */
	private String sortOrder() {
		return VideoColumns.DATE_ADDED + " DESC ";
	}

	/**
	 * Duration is stored in milliseconds and is cut to whole seconds. For example, 125000 ms
	 * becomes 125 s and prints as 2'05", while 45000 ms prints as 45".
	 */
	private String formatDuration(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		long duration = cursor.getLong(durationColumn);
		duration /= 1000;
		int minutes = (int) duration / 60;
		int seconds = (int) duration % 60;
		StringBuilder builder = new StringBuilder();
		Formatter formatter = new Formatter(builder, Locale.getDefault());
		builder.setLength(0);
		if (minutes > 0) {
			return formatter.format("%d'%02d\"", minutes, seconds).toString();
		} else {
			return formatter.format("%02d\"", seconds).toString();
		}
	}

	/**
	 * Bytes become kilobytes, and anything above 1024 K is shown in megabytes with at most one
	 * decimal. For example, 1572864 bytes is 1536 K and prints as 1.5M.
	 */
	private String formatSize(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		long size = cursor.getLong(sizeColumn);
		String unit = "K";
		double d = ((double) size) / 1024;
		if (d > 1024) {
			d = d / 1024;
			unit = "M";
		}
		NumberFormat decimal = DecimalFormat.getInstance();
		decimal.setMaximumFractionDigits(1);
		return decimal.format(d) + unit;
	}

	/**
	 * Returns null for a null resolver and an empty list when the query fails or has no rows.
	 */
	public List<VideoItem> loadVideos(Context context, ContentResolver resolver) {
		if (resolver == null) {
			return null;
		}
		Uri baseUri = contentUri;
		List<VideoItem> items = new ArrayList<VideoItem>();
		Cursor cursor = null;
		try {
			cursor = queryVideos(resolver, baseUri);
			if ((cursor == null) || (!cursor.moveToFirst())) {
				items = new ArrayList<VideoItem>(0);
			} else {
				do {
					VideoItem item = new VideoItem(baseUri, resolver);
					// The id is read as text and parsed, so a non-numeric value would throw
					// NumberFormatException. The finally block still closes the cursor in that
					// case.
					item.setId(Integer.valueOf(cursor.getString(idColumn)));
					item.setTitle(cursor.getString(titleColumn));
					item.setDisplayName(cursor.getString(displayNameColumn));
					item.setPath(cursor.getString(dataColumn));
					item.setDateModified(cursor.getLong(dateModifiedColumn));
					item.setBucketId(cursor.getLong(bucketIdColumn));
					item.setDurationText(formatDuration(cursor));
					item.setSizeText(formatSize(cursor));
					items.add(item);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return items;
	}
}
