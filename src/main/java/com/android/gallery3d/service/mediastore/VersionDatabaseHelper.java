package com.android.gallery3d.service.mediastore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The table "versions": per remote device and media type, the last synced version, token, server
 * address and stamp.
 */
public class VersionDatabaseHelper extends SQLiteOpenHelper {

  private static VersionDatabaseHelper instance;

  private VersionDatabaseHelper(Context context) {
    super(context, "sync_versions.db", null, 1);
  }

  public static synchronized VersionDatabaseHelper getInstance(Context context) {
    if (instance == null) {
      instance = new VersionDatabaseHelper(context.getApplicationContext());
    }
    return instance;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    db.execSQL("CREATE TABLE versions (_id INTEGER PRIMARY KEY AUTOINCREMENT, device_id TEXT,"
        + " type TEXT, version TEXT, token TEXT, address TEXT, stamp TEXT)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    db.execSQL("DROP TABLE IF EXISTS versions");
    onCreate(db);
  }
}
