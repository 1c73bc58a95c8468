/*
 * Appends one row to the fail_cache table so a media payload that failed can be reloaded later,
 * storing its data type, JSON text and thumbnail flag. If the writable database cannot be opened,
 * the error is printed and nothing is stored.
 */
package com.lenovo.ms.sync.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class FailedMediaCache {
    public static void recordFailedMedia(Context context, String dataType, String json, int withThumbnail) {
        Log.d("MediaSyncService", "updateFailDb, context is " + context);
        CacheFailedMediaDatabaseHelper failHelper = CacheFailedMediaDatabaseHelper.getInstance(context);
        SQLiteDatabase db = null;
        try {
            db = failHelper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            if (context == null) {
                Log.i("MediaSyncService", "context is null");
            }
        }
        if (db != null) {
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("last_data_type", dataType);
                // Every new row starts with reload_status 0, while the thumbnail flag is stored
                // exactly as the caller passed it.
                contentValues.put("reload_status", Integer.valueOf(0));
                contentValues.put("last_json", json);
                contentValues.put("is_with_thumbnail", Integer.valueOf(withThumbnail));
                db.insert("fail_cache", null, contentValues);
            } finally {
                // The database is closed even when insert throws, and only when it was actually
                // opened.
                db.close();
            }
        }
    }
}
