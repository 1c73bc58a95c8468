/*
 * Mirrors MediaStore photo, music and video paths, plus share-folder files, into local cache
 * tables, and builds SyncItem records that describe a single media file. syncMediaToLocalDb and
 * updateFileEntry insert unseen paths with _add and _check set to 1 and mark known paths as
 * checked; clearMediaCache then calls the helper's deleteCheckedRecords and resetTableStatus for
 * one table. onFileChanged handles single file events, pushing share-folder changes through
 * SyncUpdater and recording or deleting the path. createCacheEntry merges SyncUpdater's base file
 * info with metadata from queryImageInfo, queryAudioInfo or queryVideoInfo, and compares paths to
 * the share path read from SettingsDatabaseHelper by string prefix.
 */
package com.lenovo.ms.sync.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.lenovo.ms.sync.cloud.SyncUpdater;
import com.lenovo.ms.sync.utility.SyncItem;
import com.lenovo.ms.sync.utility.SyncUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class MediaCacheSync {
    /**
     * Pairs a SyncItem with the media type string it was built for; createCacheEntry is where this
     * class fills both fields.
     */
    public static class MediaCacheEntry {
        public SyncItem fileInfo;
        public String mediaType;
    }

    /**
     * Starts from SyncUpdater.createFileInfo for the file and action, then copies the fields that
     * fit the type from the matching query method. Synctofile is true when the path starts with
     * the share path; for example, share path "/sdcard/share" and file "/sdcard/share/a.jpg" give
     * true.
     */
    public static MediaCacheEntry createCacheEntry(Context context, String mediaType, File file, String action) {
        SyncItem mediaInfo;
        SettingsDatabaseHelper settingsHelper = SettingsDatabaseHelper.getInstance(context);
        MediaCacheEntry mediaCacheEntry = new MediaCacheEntry();
        mediaCacheEntry.fileInfo = SyncUpdater.createFileInfo(file, action);
        mediaCacheEntry.mediaType = mediaType;
        String sharePath = settingsHelper.querySharePath();
        if ("photo".equals(mediaType)) {
            mediaInfo = queryImageInfo(context, file);
            mediaCacheEntry.fileInfo.setDimension(mediaInfo.getDimension());
            mediaCacheEntry.fileInfo.setAlbum(mediaInfo.getAlbum());
            mediaCacheEntry.fileInfo.setTakenTime(mediaInfo.getTakenTime());
            mediaCacheEntry.fileInfo.setSynctofile(file.getPath().startsWith(sharePath));
        } else if ("music".equals(mediaType)) {
            mediaInfo = queryAudioInfo(context, file);
            mediaCacheEntry.fileInfo.setDuration(mediaInfo.getDuration());
            mediaCacheEntry.fileInfo.setAlbum(mediaInfo.getAlbum());
            mediaCacheEntry.fileInfo.setArtist(mediaInfo.getArtist());
            mediaCacheEntry.fileInfo.setSynctofile(file.getPath().startsWith(sharePath));
        } else if ("video".equals(mediaType)) {
            mediaInfo = queryVideoInfo(context, file);
            mediaCacheEntry.fileInfo.setDimension(mediaInfo.getDimension());
            mediaCacheEntry.fileInfo.setDuration(mediaInfo.getDuration());
            mediaCacheEntry.fileInfo.setSynctofile(file.getPath().startsWith(sharePath));
        } else {
            mediaInfo = null;
        }
        // The query methods always return a SyncItem, so this else branch runs only for
        // unrecognised media types, which get the same "nothumbnail" marker the query methods use
        // and size kind "0x0".
        if (mediaInfo != null) {
            mediaCacheEntry.fileInfo.setThumbnail(mediaInfo.getThumbnail());
            mediaCacheEntry.fileInfo.setSizeKind(mediaInfo.getSizeKind());
        } else {
            mediaCacheEntry.fileInfo.setThumbnail("nothumbnail");
            mediaCacheEntry.fileInfo.setSizeKind("0x0");
        }
        // The display name is the base info's file name for every media type.
        mediaCacheEntry.fileInfo.setDisplayName(mediaCacheEntry.fileInfo.getFilename());
        return mediaCacheEntry;
    }

    /**
     * Tracks only files under the share path that SyncUtils.isOtherMediaType accepts, using the
     * "file" table. A path not yet present is inserted with _add and _check set to 1. A known path
     * is only marked checked, so a path seen again is not inserted a second time.
     */
    public static void updateFileEntry(Context context, File file) {
        CacheLocalFormDatabaseHelper cacheLocalFormDatabaseHelper = CacheLocalFormDatabaseHelper.getInstance(context);
        String sharePath = SettingsDatabaseHelper.getInstance(context).querySharePath();
        if (file.getPath().startsWith(sharePath) && SyncUtils.isOtherMediaType(file.getName())) {
            String absolutePath = file.getAbsolutePath();
            Cursor cursor = cacheLocalFormDatabaseHelper.queryByPath("file", absolutePath);
            // A null cursor is treated the same as no matching row.
            if (cursor == null || cursor.getCount() == 0) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("_data", absolutePath);
                contentValues.put("_add", Integer.valueOf(1));
                contentValues.put("_check", Integer.valueOf(1));
                cacheLocalFormDatabaseHelper.insertRecord(contentValues, "file");
            } else {
                cacheLocalFormDatabaseHelper.markFileChecked(absolutePath);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Reads every _id and _data row from the MediaStore collection for the type and mirrors it
     * into the helper table named by mediaType. Types other than photo, music and video return at
     * once. Every insert and check mark runs in one transaction: if any step throws,
     * endTransaction runs without setTransactionSuccessful, so the whole batch rolls back and the
     * exception is only logged.
     */
    public static void syncMediaToLocalDb(Context context, String mediaType) {
        long currentTimeMillis = System.currentTimeMillis();
        CacheLocalFormDatabaseHelper cacheHelper = CacheLocalFormDatabaseHelper.getInstance(context);
        Uri uri;
        if ("photo".equals(mediaType)) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if ("music".equals(mediaType)) {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else if ("video".equals(mediaType)) {
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            Log.d("MediaSyncService", "#########################RETURN");
            return;
        }
        Cursor query = null;
        try {
            String[] projection = new String[]{"_id", "_data"};
            query = context.getContentResolver().query(uri, projection, null, null, null);
            // An empty or null cursor opens no transaction and leaves the table untouched.
            if (query != null && query.getCount() > 0) {
                // The transaction holds the database while the helper's synchronized methods run:
                // holding the helper's lock too keeps another thread's helper call (clearMediaCache)
                // from taking the lock and then waiting for the database held here.
                synchronized (cacheHelper) {
                    SQLiteDatabase writableDatabase = cacheHelper.getWritableDatabase();
                    writableDatabase.beginTransaction();
                    try {
                    while (query.moveToNext()) {
                        int id = query.getInt(query.getColumnIndex("_id"));
                        String dataPath = query.getString(query.getColumnIndex("_data"));
                        // The lookup is by path, but the check mark below uses the MediaStore id,
                        // and it runs for both new and existing paths.
                        Cursor existing = cacheHelper.queryByPath(mediaType, dataPath);
                        if (existing == null || existing.getCount() == 0) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("_id", Integer.valueOf(id));
                            contentValues.put("_data", dataPath);
                            contentValues.put("_add", Integer.valueOf(1));
                            contentValues.put("_check", Integer.valueOf(1));
                            cacheHelper.insertRecord(contentValues, mediaType);
                        }
                        cacheHelper.markMediaChecked(mediaType, id);
                        if (existing != null) {
                            existing.close();
                        }
                    }
                    writableDatabase.setTransactionSuccessful();
                    } finally {
                        writableDatabase.endTransaction();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("MediaSyncService", e.getMessage(), e);
        } finally {
            if (query != null) {
                query.close();
                Log.d("MediaSyncService", "close cursor");
            }
        }
        // Logs the elapsed milliseconds, also after a logged exception, but not after the early
        // return for an unknown type.
        Log.d("MediaSyncService", new StringBuilder(String.valueOf(mediaType)).append(",sync2LocalDb takes time ").append(System.currentTimeMillis() - currentTimeMillis).toString());
    }

    /**
     * Handles one file event. For a path under the share folder, it sets the share-changed flag,
     * sends message 7, sends the single-item list through SyncUpdater.updateFileData, and then
     * sends message 6, so 7 comes before the update and 6 after it. Whatever the path,
     * "add_or_update" then records the absolute path in the "file" table with both flags 0, and
     * any other action deletes it by path, where a failure is printed and ignored.
     */
    public static void onFileChanged(Context context, String action, File file, Handler handler) {
        CacheLocalFormDatabaseHelper cacheHelper = CacheLocalFormDatabaseHelper.getInstance(context);
        SettingsDatabaseHelper settingsHelper = SettingsDatabaseHelper.getInstance(context);
        SyncItem fileInfo = SyncUpdater.createFileInfo(file, action);
        List<SyncItem> fileList = new ArrayList<>();
        fileList.add(fileInfo);
        Log.d("MediaSyncService", "filePath  " + file.getPath());
        String sharePath = settingsHelper.querySharePath();
        Log.d("MediaSyncService", "fileObserverCallback and sharePath is " + sharePath);
        if (file.getPath().startsWith(sharePath)) {
            settingsHelper.setShareChanged(true);
            handler.sendMessage(handler.obtainMessage(7));
            SyncUpdater.updateFileData(context, action, fileList, null, "0");
            handler.sendEmptyMessage(6);
        }
        fileList.clear();
        if ("add_or_update".equals(action)) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("_data", file.getAbsolutePath());
            contentValues.put("_add", Integer.valueOf(0));
            contentValues.put("_check", Integer.valueOf(0));
            cacheHelper.insertRecord(contentValues, "file");
            return;
        }
        try {
            cacheHelper.deleteByPath(file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the image row whose _data equals the absolute path. From it, the method derives the
     * album from the parent folder name, the resolution by decoding only the image bounds, a
     * Base64 thumbnail of kind 3 with its size level, and the taken time as a UTC string. When
     * there is no row, every field stays null and the thumbnail becomes "nothumbnail".
     */
    private static SyncItem queryImageInfo(Context context, File file) {
        SyncItem syncItem = new SyncItem();
        String absolutePath = file.getAbsolutePath();
        Cursor query = null;
        String thumbnail = null;
        String thumbnailSize = "0";
        String resolution = null;
        String album = null;
        String dateTaken;
        try {
            query = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"title", "_id", "datetaken", "_display_name", "_data"}, "_data = ? ", new String[]{absolutePath}, null);
            if (query != null && query.getCount() > 0) {
                query.moveToFirst();
                // The name of the parent folder serves as the album
                String parentPath = absolutePath.substring(absolutePath.indexOf("/"), absolutePath.lastIndexOf("/"));
                // For "/sdcard/DCIM/Camera/a.jpg", parentPath is "/sdcard/DCIM/Camera" and the
                // album becomes "Camera".
                album = parentPath.substring(parentPath.lastIndexOf("/") + 1, parentPath.length());
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Bounds-only decoding fills outWidth and outHeight without allocating pixel
                // memory for the full image.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getPath(), options);
                resolution = String.valueOf(options.outWidth) + "x" + options.outHeight;
                Long imageId = Long.valueOf(Long.parseLong(query.getString(query.getColumnIndex("_id"))));
                Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), imageId.longValue(), 3, null);
                if (bitmap != null) {
                    // Map the thumbnail dimensions to a size level
                    String size = new StringBuilder(String.valueOf(bitmap.getWidth())).append("x").append(bitmap.getHeight()).toString();
                    // A 512x384 thumbnail gives "1". Any size not listed, such as 320x240, falls
                    // back to "0", the same as 96x96.
                    thumbnailSize = "96x96".equals(size) ? "0" : "512x384".equals(size) ? "1" : "1024x768".equals(size) ? "2" : "2048x1536".equals(size) ? "3" : "0";
                    // The bitmap is recycled once it is encoded, so only the Base64 string is
                    // kept.
                    thumbnail = SyncUtils.bitmapToBase64(bitmap);
                    bitmap.recycle();
                } else {
                    thumbnail = null;
                    thumbnailSize = "0";
                }
                int columnIndex = query.getColumnIndex("datetaken");
                // A missing column or a null value gives an empty string, unlike the null used
                // when no row matches or an exception occurs.
                if (columnIndex < 0 || query.getString(columnIndex) == null) {
                    dateTaken = "";
                } else {
                    // SimpleDateFormat is set to UTC, so the quoted 'Z' letter matches the zone.
                    // For example, 0 ms formatted in a UTC zone
                    // gives "1970-01-01T00:00:00.000Z".
                    SimpleDateFormat takenFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    takenFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    dateTaken = takenFormat.format(new Date(query.getLong(columnIndex)));
                }
            } else {
                dateTaken = null;
                thumbnail = null;
                thumbnailSize = "0";
                resolution = null;
                album = null;
            }
        } catch (Exception e) {
            Log.e("MediaSyncService", e.getMessage(), e);
            // Assigning dateTaken here keeps it definitely assigned after the try, since it has no
            // initial value. Fields set before the failure, such as album or resolution, keep
            // their values.
            dateTaken = null;
        } finally {
            if (query != null) {
                query.close();
            }
        }
        // Callers always receive a non-null thumbnail, and "nothumbnail" marks its absence.
        if (thumbnail == null) {
            thumbnail = "nothumbnail";
        }
        syncItem.setDimension(resolution);
        syncItem.setAlbum(album);
        syncItem.setTakenTime(dateTaken);
        syncItem.setThumbnail(thumbnail);
        syncItem.setSizeKind(thumbnailSize);
        return syncItem;
    }

    /**
     * For the four known types, it calls deleteCheckedRecords and then resetTableStatus on the
     * table with the same name; any other string does nothing.
     */
    public static void clearMediaCache(Context context, String mediaType) {
        CacheLocalFormDatabaseHelper cacheHelper = CacheLocalFormDatabaseHelper.getInstance(context);
        if ("photo".equals(mediaType)) {
            cacheHelper.deleteCheckedRecords("photo");
            cacheHelper.resetTableStatus("photo");
        } else if ("music".equals(mediaType)) {
            cacheHelper.deleteCheckedRecords("music");
            cacheHelper.resetTableStatus("music");
        } else if ("video".equals(mediaType)) {
            cacheHelper.deleteCheckedRecords("video");
            cacheHelper.resetTableStatus("video");
        } else if ("file".equals(mediaType)) {
            cacheHelper.deleteCheckedRecords("file");
            cacheHelper.resetTableStatus("file");
        }
    }

    /**
     * Looks up the audio row by exact path and reads album, duration and artist, each guarded
     * against a missing column. The thumbnail is taken from the album art file. When no row
     * matches, duration stays 0 and the text fields stay null.
     */
    private static SyncItem queryAudioInfo(Context context, File file) {
        Integer duration = 0;
        SyncItem syncItem = new SyncItem();
        String absolutePath = file.getAbsolutePath();
        Cursor query = null;
        String artist = null;
        String thumbnail = null;
        String thumbnailSize = "0";
        String album = null;
        try {
            query = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "_data", "album", "album_id", "duration", "artist"}, "_data = ? ", new String[]{absolutePath}, null);
            if (query != null && query.getCount() > 0) {
                query.moveToFirst();
                int columnIndex = query.getColumnIndex("album");
                if (columnIndex >= 0) {
                    album = query.getString(columnIndex);
                } else {
                    album = "";
                }
                columnIndex = query.getColumnIndex("duration");
                if (columnIndex >= 0) {
                    String durationText = query.getString(columnIndex);
                    if (durationText != null) {
                        // Integer division turns the stored text into whole units of 1000; for
                        // example "215730" gives 215. Non-numeric text throws, and the catch below
                        // leaves duration at 0.
                        duration = Integer.valueOf(durationText).intValue() / 1000;
                    }
                }
                columnIndex = query.getColumnIndex("artist");
                if (columnIndex >= 0) {
                    artist = query.getString(columnIndex);
                } else {
                    artist = null;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inDither = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                // getColumnIndexOrThrow throws if album_id is missing, and the catch below logs
                // it. An empty or null art path skips decoding, so no thumbnail is produced.
                String albumArtPath = SyncUtils.getAlbumArt(context, query.getInt(query.getColumnIndexOrThrow("album_id")));
                Bitmap bitmap = TextUtils.isEmpty(albumArtPath) ? null : BitmapFactory.decodeFile(albumArtPath);
                if (bitmap != null) {
                    String size = new StringBuilder(String.valueOf(bitmap.getWidth())).append("x").append(bitmap.getHeight()).toString();
                    // Uses the same size-level mapping as the image and video paths; album art of
                    // any other size is labelled "0".
                    thumbnailSize = "96x96".equals(size) ? "0" : "512x384".equals(size) ? "1" : "1024x768".equals(size) ? "2" : "2048x1536".equals(size) ? "3" : "0";
                    thumbnail = SyncUtils.bitmapToBase64(bitmap);
                    bitmap.recycle();
                } else {
                    thumbnailSize = "0";
                    thumbnail = null;
                }
            } else {
                artist = null;
                thumbnail = null;
                thumbnailSize = "0";
                album = null;
            }
        } catch (Exception e) {
            Log.e("MediaSyncService", e.getMessage(), e);
        } finally {
            if (query != null) {
                query.close();
            }
        }
        if (thumbnail == null) {
            thumbnail = "nothumbnail";
        }
        syncItem.setDuration(duration.intValue());
        syncItem.setAlbum(album);
        syncItem.setArtist(artist);
        syncItem.setThumbnail(thumbnail);
        syncItem.setSizeKind(thumbnailSize);
        return syncItem;
    }

    /**
     * Looks up the video row by exact path and takes its duration the same way the audio method
     * does. A thumbnail of kind 3 is built from the file itself. Resolution is always "0x0" when a
     * row is found, and null when none matches or an exception occurs.
     */
    private static SyncItem queryVideoInfo(Context context, File file) {
        Integer duration = 0;
        SyncItem syncItem = new SyncItem();
        String absolutePath = file.getAbsolutePath();
        Cursor query = null;
        String thumbnail = null;
        String thumbnailSize = "0";
        String resolution;
        try {
            query = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "title", "duration", "artist", "resolution", "duration", "album", "_display_name", "_data"}, "_data = ? ", new String[]{absolutePath}, null);
            if (query != null && query.getCount() > 0) {
                query.moveToFirst();
                int columnIndex = query.getColumnIndex("duration");
                if (columnIndex >= 0) {
                    String durationText = query.getString(columnIndex);
                    if (durationText != null) {
                        duration = Integer.valueOf(durationText).intValue() / 1000;
                    }
                }
                // The thumbnail comes from the file on disk rather than from the MediaStore row,
                // so it needs only the path.
                Bitmap createVideoThumbnail = ThumbnailUtils.createVideoThumbnail(file.getPath(), 3);
                if (createVideoThumbnail != null) {
                    String size = new StringBuilder(String.valueOf(createVideoThumbnail.getWidth())).append("x").append(createVideoThumbnail.getHeight()).toString();
                    thumbnailSize = "96x96".equals(size) ? "0" : "512x384".equals(size) ? "1" : "1024x768".equals(size) ? "2" : "2048x1536".equals(size) ? "3" : "0";
                    thumbnail = SyncUtils.bitmapToBase64(createVideoThumbnail);
                    createVideoThumbnail.recycle();
                } else {
                    thumbnail = null;
                    thumbnailSize = "0";
                }
                // Resolution is fixed at "0x0" whenever the row exists, whether or not a thumbnail
                // was produced.
                resolution = "0x0";
            } else {
                thumbnail = null;
                resolution = null;
                thumbnailSize = "0";
            }
        } catch (Exception e) {
            Log.e("MediaSyncService", e.getMessage(), e);
            // Assigning resolution here keeps it definitely assigned after the try, because its
            // declaration has no initial value.
            resolution = null;
        } finally {
            if (query != null) {
                query.close();
            }
        }
        // The same "nothumbnail" marker as the other query methods keeps the thumbnail non-null
        // for createCacheEntry.
        if (thumbnail == null) {
            thumbnail = "nothumbnail";
        }
        syncItem.setDuration(duration.intValue());
        syncItem.setDimension(resolution);
        syncItem.setThumbnail(thumbnail);
        syncItem.setSizeKind(thumbnailSize);
        return syncItem;
    }
}
