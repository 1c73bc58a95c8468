package com.android.gallery3d.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

/** The audio, images and video tables of the media store ("media" authority), in an in-memory database. */
public class FakeMediaProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, album TEXT, artist TEXT,"
                + " composer TEXT, duration INTEGER, _data TEXT, _size INTEGER, album_id INTEGER,"
                + " artist_id INTEGER, title_key TEXT)");
        db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY, album TEXT, album_art TEXT,"
                + " artist TEXT, artist_id INTEGER, minyear INTEGER, maxyear INTEGER, numsongs INTEGER)");
        db.execSQL("CREATE TABLE artists (_id INTEGER PRIMARY KEY, artist TEXT)");
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, title TEXT, mime_type TEXT,"
                + " latitude DOUBLE, longitude DOUBLE, datetaken INTEGER, date_added INTEGER,"
                + " date_modified INTEGER, _data TEXT, orientation INTEGER, bucket_id INTEGER,"
                + " bucket_display_name TEXT, _size INTEGER, description TEXT)");
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, title TEXT, mime_type TEXT,"
                + " datetaken INTEGER, _data TEXT, bucket_id INTEGER, _size INTEGER)");
        return true;
    }

    private static String table(Uri uri) {
        List<String> s = uri.getPathSegments(); // external, audio, ...
        if (s.size() == 3 && s.get(1).equals("images")) return "images";
        if (s.size() == 3 && s.get(1).equals("video")) return "video";
        if (s.size() == 3 && s.get(2).equals("media")) return "audio";
        if (s.size() == 3) return s.get(2);
        if (s.size() == 5 && s.get(2).equals("artists") && s.get(4).equals("albums")) return "albums";
        throw new IllegalArgumentException(uri.toString());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        List<String> s = uri.getPathSegments();
        if (s.size() == 5 && s.get(2).equals("artists"))
            selection = "artist_id=" + Long.parseLong(s.get(3)) + (selection == null ? "" : " AND (" + selection + ")");
        return db.query(uri.getQueryParameter("distinct") != null, table(uri), projection, selection, args,
                null, null, sort, uri.getQueryParameter("limit"));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri), null, values);
        org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
