package com.android.gallery3d.service.mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The remote media store the sync workers write into: the media lists of each remote device, in
 * the tables of MediaStoreUris (&lt;type&gt;_&lt;table&gt;, rows tagged with their device_id).
 * audio/media/&lt;id&gt;/genres is the genre map of one song.
 */
public class RemoteMediaProvider extends ContentProvider {

  private static final String MEDIA_COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
      + " device_id TEXT, item_id TEXT, _data TEXT, title TEXT, date_modified INTEGER,"
      + " date_added INTEGER, _size INTEGER, mime_type TEXT, _display_name TEXT, bucket_id TEXT,"
      + " bucket_display_name TEXT, datetaken INTEGER, dimension TEXT, orientation INTEGER,"
      + " description TEXT, duration INTEGER, mini_thumb_magic INTEGER, latitude DOUBLE,"
      + " longitude DOUBLE";
  private static final String THUMB_COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
      + " device_id TEXT, image_id INTEGER, video_id INTEGER, _data TEXT, kind INTEGER,"
      + " width INTEGER, height INTEGER";
  private static final String AUDIO_COLUMNS = MEDIA_COLUMNS + ", artist TEXT, album TEXT,"
      + " album_id INTEGER, remote_album_id TEXT, is_music INTEGER, genre TEXT, composer TEXT";

  private SQLiteOpenHelper helper;

  private static class Helper extends SQLiteOpenHelper {
    Helper(Context context) {
      super(context, "remote_media.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      db.execSQL("CREATE TABLE images_media (" + MEDIA_COLUMNS + ")");
      db.execSQL("CREATE TABLE images_thumbnails (" + THUMB_COLUMNS + ")");
      db.execSQL("CREATE TABLE video_media (" + MEDIA_COLUMNS + ")");
      db.execSQL("CREATE TABLE video_thumbnails (" + THUMB_COLUMNS + ")");
      db.execSQL("CREATE TABLE audio_media (" + AUDIO_COLUMNS + ")");
      db.execSQL("CREATE TABLE audio_albumart (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
          + " device_id TEXT, album_id INTEGER, _data TEXT)");
      db.execSQL("CREATE TABLE audio_genres (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
          + " device_id TEXT, name TEXT)");
      db.execSQL("CREATE TABLE audio_genres_map (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
          + " device_id TEXT, audio_id INTEGER, genre_id INTEGER)");
      db.execSQL("CREATE TABLE audio_playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
          + " device_id TEXT, name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
  }

  @Override
  public boolean onCreate() {
    helper = new Helper(getContext());
    return true;
  }

  /** The table of a uri (its segments 1, 2 and 4) and its device id (segment 0). */
  private static String table(Uri uri) {
    List<String> segments = uri.getPathSegments();
    if (segments.size() < 3) {
      throw new IllegalArgumentException("Unknown uri " + uri);
    }
    String table = segments.get(1) + "_" + segments.get(2);
    if (segments.size() >= 5 && "genres".equals(segments.get(4))) {
      table = "audio_genres_map";
    }
    return table;
  }

  private static String where(Uri uri, String selection) {
    String where = "device_id = ?";
    List<String> segments = uri.getPathSegments();
    if (segments.size() >= 5 && "genres".equals(segments.get(4))) {
      where += " AND audio_id = ?";
    } else if (segments.size() == 4) {
      where += " AND _id = ?";
    }
    return TextUtils.isEmpty(selection) ? where : where + " AND (" + selection + ")";
  }

  /** The device id (and row id) of the uri, then the caller's arguments. */
  private static String[] args(Uri uri, String[] selectionArgs) {
    List<String> segments = uri.getPathSegments();
    List<String> args = new ArrayList<String>();
    args.add(segments.get(0));
    if (segments.size() >= 4) {
      args.add(segments.get(3));
    }
    if (selectionArgs != null) {
      args.addAll(Arrays.asList(selectionArgs));
    }
    return args.toArray(new String[args.size()]);
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
      String sortOrder) {
    Cursor c = helper.getReadableDatabase().query(table(uri), projection,
        where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    c.setNotificationUri(getContext().getContentResolver(), uri);
    return c;
  }

  /**
   * A song gets the album_id of its album, as the media store gives it: the same for the songs of
   * one remote album (or of one album name when the device tells no album).
   */
  private static void putAlbumId(String table, ContentValues row) {
    if (!"audio_media".equals(table) || row.containsKey("album_id")) {
      return;
    }
    String album = row.getAsString("remote_album_id");
    if (album == null) {
      album = row.getAsString("album");
    }
    if (album != null) {
      row.put("album_id", album.hashCode() & 0x7fffffff);
    }
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    ContentValues row = new ContentValues(values);
    putAlbumId(table(uri), row);
    List<String> segments = uri.getPathSegments();
    row.put("device_id", segments.get(0));
    if (segments.size() >= 5 && "genres".equals(segments.get(4))) {
      row.put("audio_id", Long.parseLong(segments.get(3)));
    }
    long id = helper.getWritableDatabase().insert(table(uri), null, row);
    getContext().getContentResolver().notifyChange(uri, null);
    return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
  }

  @Override
  public int bulkInsert(Uri uri, ContentValues[] values) {
    SQLiteDatabase db = helper.getWritableDatabase();
    String table = table(uri);
    String deviceId = uri.getPathSegments().get(0);
    db.beginTransaction();
    try {
      for (ContentValues value : values) {
        ContentValues row = new ContentValues(value);
        row.put("device_id", deviceId);
        List<String> segments = uri.getPathSegments();
        if (segments.size() >= 5 && "genres".equals(segments.get(4))) {
          row.put("audio_id", Long.parseLong(segments.get(3)));
        }
        putAlbumId(table, row);
        db.insert(table, null, row);
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    getContext().getContentResolver().notifyChange(uri, null);
    return values.length;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    int count = helper.getWritableDatabase().delete(table(uri), where(uri, selection),
        args(uri, selectionArgs));
    getContext().getContentResolver().notifyChange(uri, null);
    return count;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    int count = helper.getWritableDatabase().update(table(uri), values, where(uri, selection),
        args(uri, selectionArgs));
    getContext().getContentResolver().notifyChange(uri, null);
    return count;
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }
}
