/*
 * Writes thumbnails for one sync event into the media provider, taking image files from a local
 * cache folder. The constructor picks a writer from the event's media type: an image writer for
 * "photo" and an album-art writer for "music". Any other type throws IllegalArgumentException. run
 * resolves the cache folder, takes item ids from the event or from its page of items, and passes
 * them to the writer together with the event's quoted id text. The image writer matches media rows
 * to those ids, downloads any missing thumbnail files, and bulk inserts rows in batches of ten.
 * The album-art writer inserts a single row for the first id.
 */
package com.android.gallery3d.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.gallery3d.service.SyncListener.SyncEvent;
import com.android.gallery3d.service.mediastore.MediaStoreUris;
import com.android.gallery3d.service.model.MediaItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes thumbnails from a local cache folder to the corresponding thumbnails
 * table in media provider.
 * 
 */
public class ThumbnailSyncWorker extends SyncWorker {

	private File cacheFile;
	private SyncEvent request = null;
	private ThumbnailWriter writer;

	public ThumbnailSyncWorker(Context context, DeviceInfo devInfo,
			String deviceId, String userId, 
			String cloudId, String token, boolean mobile, SyncEvent evt) {
		super(context, devInfo, evt.mediaType, deviceId, userId, cloudId, token, mobile);
		// request must be set before createWriter, which reads its media type.
		this.request = evt;
		this.writer = createWriter();
		if (writer == null) {
			throw new IllegalArgumentException("media type is not surport!");
		}
	}

	private ThumbnailWriter createWriter() {
		if ("photo".equals(request.mediaType))
			return new ImageThumbnailWriter();
		else if ("music".equals(request.mediaType))
			return new AlbumArtWriter();
		return null;
	}


	/**
	 * The stamp is read from the version store for this device and media type. The cached folder
	 * is then looked up under "audio" for music and "images" otherwise; false means there is no
	 * cached folder.
	 */
	private boolean checkCachedAlbumArt() {
		String key = "stamp";
		String type = request.mediaType.equals("music") ? "audio"
				: "images";
		VersionStore vStore = new VersionStore(context);
		String thumbnailStamp = vStore.queryVersionField(deviceId, mediaType, key);
		cacheFile = SyncUtils.findCachedThumbnail(deviceId, type, thumbnailStamp);
		return cacheFile != null;
	}

	@Override
	public void run() {
		List<String> ids = request.itemIds;
		List<MediaItem> albums = null;

		cacheFile = request.file;

		// An event without a file falls back to the cached stamp folder; if that is also missing,
		// run ends without writing anything.
		if (cacheFile == null){
			if (!checkCachedAlbumArt())
				return;
		}

			// A page, when present, replaces the event's item ids with the ids of its items.
			// idsText still comes from the event.
			if (request.page != null) {
				ids = new ArrayList<String>();
				albums = request.page.getItems();
				for (MediaItem item : albums) {
					ids.add(item.getId());
				}
			}

			writer.writeThumbnails(request.idsText, ids);
	}

	interface ThumbnailWriter {
		/**
		 * Copy thumbnails from the local cache folder and write it to the media
		 * provider's thumbnail table.
		 */
		public boolean writeThumbnails(String itemIds, List<String> photos);
	}

	class ImageThumbnailWriter implements ThumbnailWriter {

		@Override
		public boolean writeThumbnails(String idsText, List<String> ids) {
			// Returns false without writing when the id text or device id is empty, or when the id
			// list is empty.
			if (TextUtils.isEmpty(idsText) || TextUtils.isEmpty(deviceId))
				return false;
			int count = ids.size();
			if (count <= 0)
				return false;

			Uri base = MediaStoreUris.getUri(deviceId, "images",
					"media");
			Cursor metaCursor = context.getContentResolver().query(base, // query
					new String[] { "_id", "bucket_display_name", "item_id" }, // columns
					"item_id IN (" + idsText + ")",
					null, // selection
					null // sortOrder
					);
			if (metaCursor == null)
				return false;
			try {
				if (!metaCursor.moveToFirst())
					return false;
				// Writes nothing unless every id matched exactly one row: 5 ids returning 4 rows
				// gives false.
				if (metaCursor.getCount() <= 0
						|| metaCursor.getCount() != count)
					return false;
				List<ContentValues> vals = new ArrayList<ContentValues>(count);
				int x = 0;
				Uri thumbUri = MediaStoreUris.getUri(deviceId,
						"images", "thumbnails");
				long id = 0;
				
				// Only the first row's album name is read, and it is used only for logging.
				String AlbumName = metaCursor.getString(metaCursor.getColumnIndex("bucket_display_name"));
				Log.i("AlbumName", String.valueOf(AlbumName));
				do {
					// Indexes 0 and 2 follow the projection order: _id, bucket_display_name,
					// item_id.
					String itemId = metaCursor.getString(2);
					x++;
					id = metaCursor.getLong(0);
					File thumb = SyncUtils.thumbnailFile(cacheFile, id);
					if (!downloadIfMissing(thumb, deviceId, serverUrl, id,
							itemId, 0, token, mediaType, useAccountAuth)) {
						// A failed download leaves no file behind: the file is deleted now, or
						// marked for deletion when the process exits. The row is then skipped.
						if (!thumb.delete())
							thumb.deleteOnExit();
						continue;
					}
					ContentValues values = createThumbnailValues((int) id, thumb.getAbsolutePath());
					values.put("image_id", id);
					vals.add(values);
					// Insert in batches of ten.
					if (x % 10 == 0) {
						context.getContentResolver()
								.bulkInsert(
										thumbUri,
										vals.toArray(new ContentValues[vals
												.size()]));
						vals.clear();
        				SyncUtils.sendMediaBroadcast(context,
        						true,
        						"media_thumbnail_update_finished",
        						mediaType, deviceId, id);
					}
				} while (metaCursor.moveToNext() && !cancelled);
				if (vals.size() > 0) {
					context.getContentResolver().bulkInsert(
							thumbUri,
							vals.toArray(new ContentValues[vals.size()]));
    				// The broadcast carries the id of the last row read as its album id.
    				SyncUtils.sendMediaBroadcast(context,
    						true,
    						"media_thumbnail_update_finished",
    						mediaType, deviceId, id);
				}
			} finally {
				metaCursor.close();
			}
			// Returns true even when some rows were skipped because their downloads failed.
			return true;
		}
	}

	class AlbumArtWriter implements ThumbnailWriter {
		@Override
		public boolean writeThumbnails(String idsText, List<String> ids) {
			long id = 0;
			if (ids.isEmpty())
				return false;
			try {
				// Only the first id is used, as a numeric album id; a non-numeric value returns
				// false.
				id = Long.parseLong(ids.get(0));
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
				return false;
			}

			if (TextUtils.isEmpty(idsText) || TextUtils.isEmpty(deviceId))
				return false;
			
			Uri base = MediaStoreUris.getUri(deviceId, "audio", "albumart");
			
			File thumb = SyncUtils.thumbnailFile(cacheFile, id);
			// Unlike the image writer, this uses the whole id text as the item id and returns true
			// after a failed download, with nothing inserted.
			if (!downloadIfMissing(thumb, deviceId, serverUrl, id, idsText, 0, token, mediaType, useAccountAuth)) {
				if (!thumb.delete())
					thumb.deleteOnExit();
				return true;
			}
				
			ContentValues values = new ContentValues();
			values.put("album_id", id);
			values.put("_data", thumb.getAbsolutePath());
			// One album-art row links the album id to the downloaded file path, and a
			// thumbnail-update broadcast follows.
			context.getContentResolver().insert(base, values);
			SyncUtils.sendMediaBroadcast(context, true, "media_thumbnail_update_finished", mediaType, deviceId, id);
			
			return true;
		}
	}
	
	


}
