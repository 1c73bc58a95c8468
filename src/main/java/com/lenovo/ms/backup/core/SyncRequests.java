/*
 * Builds the JSON strings sent to the PC side: info, cancel, progress and start-sync requests.
 * Each is tagged with an action name, the source device id and, where it applies, a task id.
 * Start-sync requests for photo, video or music also carry an items array. It is built by looking
 * up each comma-separated id in the external MediaStore and describing the file's path, target
 * folder, name, size and modification time. These lookups use AppConstant's application context,
 * so that must be set first. Every builder returns null if JSON building fails.
 */
package com.lenovo.ms.backup.core;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Build the json requests for synchronizing with PC Businessevice.
 * 
 */
public class SyncRequests {
    /**
     * Build path info json request for PC Businessevice.
     * 
     * @param sourceDeviceId
     *            source device ID.
     * @return json request.
     */
    public static String buildInfoRequest(String sourceDeviceId) {
        // requestData stays null if any put throws, so callers get null instead of a partial
        // request.
        String requestData = null;
        JSONObject request = new JSONObject();

       try {
            request.put("action", "info_request");
            request.put("source_device_id", sourceDeviceId);
            request.put("infotype", "path");
            requestData = request.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    	
        return requestData;
    }
    
    /**
     * Build cancel request for synchronizing with PC service.
     * 
     * @param sourceDeviceId
     *            source device ID.
     * @param taskId
     *            task ID.
     * @return json request.
     */
    public static String buildCancelRequest(String sourceDeviceId, String taskId) {
        String requestData = null;
        JSONObject request = new JSONObject();

        try {
            request.put("action", "cancel_request");
            request.put("source_device_id", sourceDeviceId);
            request.put("task_id", taskId);
            requestData = request.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return requestData;
    }

    /**
     * Build synchronization request for synchronizing with PC service.
     * 
     * @param sourceDeviceId
     *            source device ID.
     * @param fileIds
     *            file IDs to synchronization.
     * @param fileType
     *            file type to synchronization.
     * @param taskId
     *            task ID.
     * @return json request.
     */
    public static String buildStartSyncRequest(String sourceDeviceId,
            String fileIds, String fileType, String taskId) {
        // Besides a JSON failure, this builder also returns null when an item builder reports a
        // file missing on disk.
        String requestData = null;
        JSONObject request = new JSONObject();

        try {
            // Only these three types add items. Any other fileType yields a request with no items
            // key.
            if ("photo".equals(fileType)) {
                JSONArray item = buildPhotoItems(fileIds);
                if (item == null) {
                    return null;
                }
                request.put("items", item);
            } else if ("video".equals(fileType)) {
            	JSONArray item = buildVideoItems(fileIds);
            	if (item == null) {
                    return null;
                }
                request.put("items", item);
			} else if ("music".equals(fileType)) {
				JSONArray item = buildMusicItems(fileIds);
				if (item == null) {
                    return null;
                }
                request.put("items", item);
			}

            request.put("action", "startsync_request");
            request.put("source_device_id", sourceDeviceId);
            request.put("task_id", taskId);
            requestData = request.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return requestData;
    }

    /**
     * Build progress request.
     * 
     * @param sourceDeviceId
     *            source device ID.
     * @param taskId
     *            task ID.
     * @return json request.
     */
    public static String buildProgressRequest(String sourceDeviceId, String taskId) {
        String requestData = null;
        JSONObject request = new JSONObject();

        try {
            request.put("action", "progress_request");
            request.put("source_device_id", sourceDeviceId);
            request.put("task_id", taskId);
            requestData = request.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return requestData;
    }

    /**
     * Build photo data to synchronization.
     * 
     * @param fileIds
     *            file IDs to synchronization.
     * @return json data, or null if a file no longer exists.
     */
    private static JSONArray buildPhotoItems(String fileIds) {
        JSONArray items = new JSONArray();
		// A list that starts with a comma returns an empty array at once, so none of it is looked
		// up; for example, ",5" sends no items.
		if(fileIds.indexOf(",") ==0){
			return items;
		}
        // Example: "3,7" gives two queries, one per id. An id with no matching row is skipped
        // silently, and a repeated id adds its item twice.
        String[] photoIds = fileIds.split(",");
        for (int i = 0; i < photoIds.length; i++) {
            String photoId = photoIds[i];
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // Column positions follow this projection: 1 is DATA, 3 is SIZE and 4 is
            // DATE_MODIFIED.
            String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_MODIFIED };
            // Throws if AppConstant's application context has not been set.
            ContentResolver resolver = AppConstant.getApplicationContext().getContentResolver();
            String selection = MediaStore.Images.Media._ID + "=?";
            String[] selectionArgs = { photoId };
            Cursor cursor = resolver.query(uri, projection, selection,
                    selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    JSONObject photoItem = new JSONObject();
                    try {
						String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
						// A missing file fails the whole build: items becomes null, the row loop
						// stops, and the check after the cursor is closed returns null.
						if(!fileExists(path)){
							items = null;
						    break;
						}
                        // The id sent is the file path, not the MediaStore id.
                        photoItem.put("id", path);
                        photoItem.put("type", "photo");

                        // Example: /sdcard/DCIM/Camera/a.jpg gives the folder /sdcard/DCIM/Camera,
                        // the target Photo/Camera and the file name a.jpg.
                        String fullPath = cursor.getString(1);
                        String folderPath = fullPath.substring(0,
                                fullPath.lastIndexOf("/"));
                        String targetPath = folderPath.substring(folderPath
                                .lastIndexOf("/") + 1);
                        photoItem.put("target_folder_path", "Photo/" + targetPath);
                        // The file name is whatever follows the last slash of DATA, not
                        // DISPLAY_NAME.
                        String name = cursor
                                .getString(1)
                                .substring(cursor.getString(1).lastIndexOf("/") + 1);
                        photoItem.put("file_name", name);
                        // Size is sent as a decimal string.
                        photoItem.put("file_size", String.valueOf(cursor.getLong(3)));

                		// MediaStore keeps DATE_MODIFIED in seconds, so it is scaled to
                		// milliseconds for Date.
                		long date = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED));
						date = date*1000;
						// A new formatter is made for each row. It writes the date, the time with
						// milliseconds and a numeric zone offset in the device's default time
						// zone.
						SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
	                    String mLastModifiedDate = mFormat.format(new Date(date));
	                    photoItem.put("file_last_modified", mLastModifiedDate);
                        items.put(photoItem);
                    } catch (JSONException e) {
                        // A JSON error drops only this row; building continues.
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
            // The cursor is closed before the null check, so a failed build does not leave it
            // open.
            if (cursor != null) {
                cursor.close();
            }
            if (items == null) {
                return null;
            }
        }

        return items;
    }

    /**
     * Build video data to sychronization.
     * 
     * @param fileIds
     *            file IDs to synchronization.
     * @return json data, or null if a file no longer exists.
     */
    private static JSONArray buildVideoItems(String fileIds) {
        // Same steps as buildPhotoItems, but on the video table, with the date read by its
        // projection position 4.
        JSONArray items = new JSONArray();
        if(fileIds.indexOf(",") ==0){
            return items;
        }
        String[] videoIds = fileIds.split(",");
        for (int i = 0; i < videoIds.length; i++) {
            String videoId = videoIds[i];
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String[] projection = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_MODIFIED};
            ContentResolver resolver = AppConstant.getApplicationContext().getContentResolver();
            String selection = MediaStore.Video.Media._ID + "=?";
            String[] selectionArgs = { videoId };
            Cursor cursor = resolver.query(uri, projection, selection,
                    selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    JSONObject videoItem = new JSONObject();
                    try {
						String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
						if(!fileExists(path)){
							items = null;
						    break;
						}
                        videoItem.put("id", path);
                        videoItem.put("type", "video");
                        // Unlike photos, videos keep no source folder: every one goes to Video.
                        videoItem.put("target_folder_path", "Video");
                        String name = cursor
                                .getString(1)
                                .substring(cursor.getString(1).lastIndexOf("/") + 1);
                        videoItem.put("file_name", name);
                        videoItem.put("file_size",String.valueOf(cursor.getLong(3)));

                		long date = cursor.getLong(4);
						date = date*1000;
						SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
	                    String mLastModifiedDate = mFormat.format(new Date(date));
	                    videoItem.put("file_last_modified", mLastModifiedDate);
                        items.put(videoItem);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            if (items == null) {
                return null;
            }
        }

        return items;
    }
   
    /**
     * Build music data to synchronization.
     * 
     * @param fileIds
     *            file IDs to synchronization.
     * @return json data, or null if a file no longer exists.
     */
    private static JSONArray buildMusicItems(String fileIds) {
        JSONArray items = new JSONArray();
        if(fileIds.indexOf(",") ==0){
            return items;
        }
        String[] videoIds = fileIds.split(",");
        for (int i = 0; i < videoIds.length; i++) {
            String videoId = videoIds[i];
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            String[] projection = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATE_MODIFIED};
            ContentResolver resolver = AppConstant.getApplicationContext().getContentResolver();
            String selection = MediaStore.Audio.Media._ID + "=?";
            String[] selectionArgs = { videoId };
            Cursor cursor = resolver.query(uri, projection, selection,
                    selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    JSONObject musicItem = new JSONObject();
                    try {
						String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
						if(!fileExists(path)){
							items = null;
						    break;
						}
                        musicItem.put("id", path);
                        musicItem.put("type","music");
                        musicItem.put("target_folder_path",  "Music");
                        
                        String name = cursor
                                .getString(1)
                                .substring(cursor.getString(1).lastIndexOf("/") + 1);
                        musicItem.put("file_name", name);

                        musicItem.put("file_size",String.valueOf(cursor.getLong(3)));

                		long date = cursor.getLong(4);
						date = date*1000;
						SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
	                    String mLastModifiedDate = mFormat.format(new Date(date));
	                    musicItem.put("file_last_modified", mLastModifiedDate);

                        items.put(musicItem);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            if (items == null) {
                return null;
            }
        }

        return items;
    }

	/**
	 * A null path counts as missing, so a row without DATA fails the build just like a deleted
	 * file.
	 */
	private static boolean fileExists(String path){
		if(path == null){
			return false;
		}
		return new File(path).exists();
	}
}
