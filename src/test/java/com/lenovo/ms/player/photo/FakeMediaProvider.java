package com.lenovo.ms.player.photo;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Base64;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Test stand-in for the "media" provider: an images table with the media store's columns, whose
 * rows point at real image files.
 */
public class FakeMediaProvider extends ContentProvider {
    private static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAYAAACp8Z5+AAAAEklEQVR4nGP4z8DwHxkzkC4AADxAH+HggXe0AAAAAElFTkSuQmCC", 0);
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, datetaken INTEGER, mini_thumb_magic INTEGER,"
                + " orientation INTEGER, title TEXT, mime_type TEXT, date_modified INTEGER, _size INTEGER,"
                + " _display_name TEXT, bucket_display_name TEXT, bucket_id TEXT, latitude DOUBLE,"
                + " longitude DOUBLE, date_added INTEGER, description TEXT)");
        return true;
    }

    /**
     * Writes a small PNG to dir/name and adds its row; bucket id is the hash of the lower-cased
     * folder path, as the media store makes it.
     */
    public static File addImage(android.content.ContentResolver cr, File dir, String name, long dateTaken) throws IOException {
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(PNG);
        out.close();
        ContentValues values = new ContentValues();
        values.put("_data", file.getPath());
        values.put("datetaken", dateTaken);
        values.put("orientation", 0);
        values.put("title", name);
        values.put("mime_type", "image/png");
        values.put("_size", PNG.length);
        values.put("_display_name", name);
        values.put("bucket_display_name", dir.getName());
        values.put("bucket_id", String.valueOf(dir.getPath().toLowerCase().hashCode()));
        cr.insert(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    private static String byId(Uri uri, String selection) {
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            return "_id=" + last + (selection == null ? "" : " AND (" + selection + ")");
        }
        return selection;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!uri.getPath().contains("/images/media")) {
            return null;
        }
        return db.query("images", projection, byId(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor c = db.query("images", new String[]{"_data"}, byId(uri, null), null, null, null, null);
        try {
            if (!c.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
        } finally {
            c.close();
        }
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("images", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("images", byId(uri, selection), selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
