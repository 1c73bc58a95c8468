/*
 * Lists videos from a MediaStore-style provider: either the local external video table or a
 * per-device provider URI built from deviceId, sorted newest first by DATE_ADDED. The constructor
 * resolves each used column's index once from the fixed projection. listVideos copies each row's
 * ID, title and data path into a MediaInfo. getInstance lazily creates the shared instance
 * together with the static StringBuilder and Formatter that formatDuration writes into, and
 * formatSize renders byte counts in K or M.
 */
package com.lenovo.ms.player.video;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.util.Log;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;

public class VideoListLoader {
	private static VideoListLoader instance = null;

	/**
	 * The column order here determines every index resolved in the constructor.
	 */
	private static final String[] projection = { Video.Media._ID, Video.Media.DATA, Video.Media.DATE_MODIFIED,
			Video.Media.BUCKET_ID, Video.Media.TITLE, "mini_thumb_magic", Video.Media.MIME_TYPE,
			Video.Media.DURATION, Video.Media.SIZE, Video.Media.DATE_ADDED };
	private static Uri contentUri = Uri.parse("content://media/external/video/media");

	private final int bucketIdIndex;
	private final int dataIndex;
	private final int dateModifiedIndex;
	private final int durationIndex;
	private final int idIndex;

	private final int sizeIndex;
	private final int titleIndex;

	/**
	 * Shared output buffer for formatter; it is created only in getInstance and cleared before
	 * each use.
	 */
	private static StringBuilder sizeBuilder;
	private static Formatter formatter;

	public VideoListLoader() {
		bucketIdIndex = indexOfColumn(projection, Video.Media.BUCKET_ID);
		dataIndex = indexOfColumn(projection, Video.Media.DATA);
		dateModifiedIndex = indexOfColumn(projection, Video.Media.DATE_MODIFIED);
		durationIndex = indexOfColumn(projection, Video.Media.DURATION);
		idIndex = indexOfColumn(projection, Video.Media._ID);
		sizeIndex = indexOfColumn(projection, Video.Media.SIZE);
		titleIndex = indexOfColumn(projection, Video.Media.TITLE);
	}

	/**
	 * Returns -1 when the column is absent; every column looked up by the constructor is in
	 * projection.
	 */
	private int indexOfColumn(String[] columns, String column) {
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].equals(column)) {
				return i;
			}
		}

		return -1;
	}

	// Retries the query up to 15 times, one second apart, while it returns null
	private Cursor queryVideos(ContentResolver cr, Uri contentUri) {
		Cursor cursor = Images.Media.query(cr, contentUri, projection, null, null, getSortOrder());

		int attempts = 0;

		// At worst this makes 16 queries and blocks the calling thread for about 15 seconds.
		while (cursor == null && attempts < 15) {
			sleepQuietly(1000L);
			cursor = Images.Media.query(cr, contentUri, projection, null, null, getSortOrder());
			attempts++;
		}

		return cursor;
	}

	public static VideoListLoader getInstance() {
		if (instance == null) {
			instance = new VideoListLoader();
			sizeBuilder = new StringBuilder();
			formatter = new Formatter(sizeBuilder, Locale.getDefault());

		}

		return instance;
	}

	/**
	 * Converts the duration column from milliseconds to minutes and seconds. For example, 125000
	 * ms gives 125 s, formatted as 2'05"; 45000 ms gives 45".
	 */
	private String formatDuration(Cursor cursor) {

		int totalSeconds = (int) (cursor.getLong(durationIndex) / 1000);
		int seconds = totalSeconds % 60;
		int minutes = totalSeconds / 60;
		// The Formatter appends to sizeBuilder, so the buffer is emptied first or earlier results
		// would be included.
		sizeBuilder.setLength(0);
		return minutes > 0 ? formatter.format("%d'%02d\"", minutes, seconds).toString()

		: formatter.format("%02d\"", seconds).toString();
	}

	private void sleepQuietly(long millis) {
		try {
			Thread.sleep(millis);
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getSortOrder() {
		return Video.Media.DATE_ADDED + " DESC ";
	}

	/**
	 * Divides bytes by 1024 and switches to M above 1024 K, keeping at most one fraction digit in
	 * the default locale's format. For example, 3145728 bytes gives 3072 K, which becomes 3M;
	 * 512000 bytes gives 500K.
	 */
	private String formatSize(Cursor cursor) {
		double s = (cursor.getLong(sizeIndex)) / 1024D;
		String unit = "K";
		Double unitObject = Double.valueOf(s);
		Log.v("test", "size : " + unitObject);
		if (unitObject > 1024) {
			unitObject = unitObject / 1024D;
			unit = "M";
		}
		NumberFormat numberFormat = DecimalFormat.getInstance();
		numberFormat.setMaximumFractionDigits(1);
		return numberFormat.format(unitObject) + unit;
	}

	/**
	 * Returns null when cr is null or the query still returns null after the retries. Otherwise it
	 * returns a list, which is empty when there are no rows.
	 */
	public List<MediaInfo> listVideos(Context context, ContentResolver cr, String deviceId) {
		if (cr == null) {
			return null;
		}
		Uri contentUri = null;
		if ((deviceId == null)) {
			contentUri = VideoListLoader.contentUri;
		} else {
			// deviceId is placed unencoded as a path segment of the provider URI.
			contentUri = Uri.parse("content://com.lenovo.leos.dc.rcp.mediaprovider/" + deviceId + "/video/media");
		}

		Cursor mediaCursor = queryVideos(cr, contentUri);

		if (mediaCursor == null) {
			return null;

		} else {
			List<MediaInfo> videos = new ArrayList<MediaInfo>(mediaCursor.getCount());

			try {
				if (mediaCursor.moveToFirst()) {
					do {

						MediaInfo info = new MediaInfo(contentUri, cr);
						// The ID column is parsed from its string form, so a non-numeric value
						// throws NumberFormatException.
						info.setMediaId(Integer.valueOf(mediaCursor.getString(idIndex)));
						info.setTitle(mediaCursor.getString(titleIndex));
						info.setUrl(mediaCursor.getString(dataIndex));
						videos.add(info);
					} while (mediaCursor.moveToNext());
				}

			} finally {
				// The cursor is closed even when building a row throws.
				mediaCursor.close();

			}

			return videos;

		}

	}

}
