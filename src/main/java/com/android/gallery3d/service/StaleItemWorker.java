package com.android.gallery3d.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.android.gallery3d.service.mediastore.MediaStoreUris;

import java.util.ArrayList;
import java.util.List;

/**
 * Worker that syncs the stale entries in the media store.
 * 
 */
public class StaleItemWorker extends SyncWorker {

	/**
	 * The bucket whose rows are compared against the device's thumbnail ids.
	 */
	private String bucketId;
	/**
	 * Constructs the worker with the provided details.
	 * @param context the current context.
	 * @param token the authentication token.
	 * @param serverUrl the server URL.
	 * @param bucketId the bucket to be checked.
	 */
	public StaleItemWorker(Context context, DeviceInfo deviceInfo,
			String token, String serverUrl,String accountServerUrl, String accountId, boolean useAccountAuth, String bucketId) {	
		super(context, deviceInfo, "photo", token, serverUrl, accountServerUrl, accountId, useAccountAuth);
		this.bucketId = bucketId;
	}
	
	
	/**
	 * Queries this device's images in the bucket whose _id is not among the thumbnail ids,
	 * collecting each item_id both as quoted text and as a list.
	 */
	@Override
	public void run() {
		final String objectType = "images";
		final Uri uri = MediaStoreUris.buildUri(deviceId, objectType, "media");
		final ContentResolver cr = this.context.getContentResolver();
		final String projIds = SyncUtils.queryThumbnailIds(context, deviceId);
		// Nothing is queried when no thumbnail ids are returned.
		if (projIds != null) {
			final String where = new StringBuffer("bucket_id")
										.append("=").append(bucketId)
										.append(" AND")
										.append(' ')
										.append("_id")
										.append(' ')
										.append("NOT IN").append(' ')
										.append('(')
										.append(projIds)
										.append(')')
										.toString();
			Cursor mediaCursor = null;
			try {
				mediaCursor = cr.query(uri, projection, where, null, null);
				StringBuffer strBuffer =new StringBuffer();
				List<String> ids = new ArrayList<String>();
				while (mediaCursor.moveToNext()) {
					String id = mediaCursor.getString(mediaCursor
							.getColumnIndex("item_id"));
					ids.add(id);
					strBuffer.append('\"').append(id).append('\"').append(',');
					// The ids go to the listeners in batches of pageSize, then the rest.
					if (ids.size() >= pageSize) {
						strBuffer.deleteCharAt(strBuffer.length()-1);
						SyncListener.SyncEvent event = new SyncListener.SyncEvent(mediaType, strBuffer.toString(), ids, 2, null);
						for (SyncListener listener : listeners) {
							listener.onEvent(event);
						}
						strBuffer.delete(0, strBuffer.length());
						ids.clear();
					}
				}
				if (ids.size() > 0) {
					strBuffer.deleteCharAt(strBuffer.length()-1);
					SyncListener.SyncEvent event = new SyncListener.SyncEvent(mediaType, strBuffer.toString(), ids, 2, null);
					for (SyncListener listener : listeners) {
						listener.onEvent(event);
					}
					strBuffer.delete(0, strBuffer.length());
					ids.clear();
				}
			} catch (Exception e) {
				Log.e("StaleItemWorker", "Failed to scan stale items in bucket " + bucketId, e);
			} finally {
				// The cursor is closed even when the query or the iteration throws.
				if (mediaCursor != null) {
					mediaCursor.close();
				}
			}
		}
	}

	/**
	 * Projection for querying the MediaStore table.
	 */
	static final String[] projection = {"_id", "item_id"};
}
