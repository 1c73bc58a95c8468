package com.lenovo.ms.webserver.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The media store for tests: one SQLite table per media kind ("audio", "images", "video"), named by
 * the second path segment of content://media/external/KIND/media; a URI ending in an id answers that row.
 */
public class TestMediaProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : new String[] {"audio", "images", "video"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, album TEXT,"
                    + " album_id INTEGER, artist TEXT, artist_id INTEGER, composer TEXT, date_added INTEGER,"
                    + " date_modified INTEGER, _display_name TEXT, duration INTEGER, mime_type TEXT,"
                    + " _size INTEGER, title TEXT, track TEXT, bucket_id TEXT, bucket_display_name TEXT,"
                    + " datetaken INTEGER, width INTEGER, height INTEGER, resolution TEXT, mini_thumb_magic INTEGER)");
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        if (uri.getPathSegments().size() > 3) {
            // content://media/external/KIND/media/ID names one row
            selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
            args = DatabaseUtils.appendSelectionArgs(args, new String[] {uri.getLastPathSegment()});
        }
        return db.query(uri.getPathSegments().get(1), projection, selection, args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return Uri.withAppendedPath(uri, String.valueOf(db.insert(uri.getPathSegments().get(1), null, values)));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
