/*
 * Keeps one SQLite table, fail_cache, of sync records that did not complete. Each row holds a data
 * type, a reload status flag, the JSON that was sent and a thumbnail flag. One shared helper is
 * reached through getInstance, and its data methods are synchronized on it. Each of those methods
 * fetches the database into the shared database field, then catches and logs any exception instead
 * of throwing, so the query methods return null when they fail. Callers own the returned cursors
 * and must close them.
 */
package com.lenovo.ms.sync.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lenovo.ms.sync.utility.SyncConstants;

public class CacheFailedMediaDatabaseHelper extends SQLiteOpenHelper {
    /**
     * The database file sits under SyncConstants.runtimeDir, next to the local-form cache, which
     * uses a different file name.
     */
    public static final String databasePath = SyncConstants.runtimeDir + "/com.lenovo.ms.sync.faildb";
    /**
     * Created lazily by getInstance; the Context given on the first call is the one the helper
     * keeps.
     */
    private static CacheFailedMediaDatabaseHelper instance;
    /**
     * Holds the database most recently fetched by any method or passed to onCreate; close() closes
     * this one.
     */
    private SQLiteDatabase database;

    private CacheFailedMediaDatabaseHelper(final Context context, final int version) {
        super(context, databasePath, null, version);

    }

    /**
     * 获取单例
     */
    public static CacheFailedMediaDatabaseHelper getInstance(final Context context) {
        if (instance == null) {
            // Schema version 2. Because onUpgrade only logs, a file created at another version
            // keeps its existing schema.
            instance = new CacheFailedMediaDatabaseHelper(context, 2);
        }
        return instance;
    }

    /**
     * 读取上次失败的记录
     */
    public synchronized Cursor queryFailedRecords() {
        // Stays null, and is returned as null, when opening or querying the database throws.
        Cursor cursor = null;
        try {
            database = getReadableDatabase();
            // With no selection, grouping or ordering, every row comes back in whatever order
            // SQLite yields it.
            cursor = database.query("fail_cache", new String[]{
                    "_id",
                    "last_data_type",
                    "reload_status",
                    "last_json",
                    "is_with_thumbnail"
            }, null, null, null, null, null);
        } catch (final Exception e) {
            Log.i("MediaSyncService", "faildb query " + e.getMessage());
        }
        return cursor;
    }

    /**
     * 查询失败表中的_id和reload_status
     * 
     * @param projection 未使用
     * @param selection 查询条件
     * @param selectionArgs 查询条件参数
     */
    public synchronized Cursor queryReloadStatus(final String[] projection,
        final String selection, final String[] selectionArgs) {
        Cursor cursor = null;
        try {
            database = getReadableDatabase();
            // Only _id and reload_status are fetched. Selection and its arguments are passed
            // through, so null for both returns every row.
            cursor = database.query("fail_cache", new String[]{
                "_id", "reload_status"
            }, selection, selectionArgs, null, null, null);
        } catch (final Exception e) {
            Log.d("MediaSyncService", "faildb queryReloadSuccess " + e.getMessage());
        }
        return cursor;
    }

    /**
     * 删除指定_id字段的失败表记录
     */
    public synchronized void deleteRecord(final int id) {
        try {
            database = getWritableDatabase();
            // The id is bound as an argument; an id with no matching row changes nothing and
            // raises no error.
            database.delete("fail_cache", "_id=?", new String[]{
                String.valueOf(id)
            });
        } catch (final Exception e) {
            Log.d("MediaSyncService", "faildb del " + e.getMessage());
        }
    }

    /**
     * 将对应_id的reload_status设置为1
     */
    public synchronized void markReloadSuccess(final String id) {
        try {
            database = getWritableDatabase();
            // The id is bound rather than concatenated. A row that does not match is left alone,
            // and no error is reported.
            final String sqlCheck = "UPDATE fail_cache set reload_status = 1 where _id = ?";
            database.execSQL(sqlCheck, new Object[]{
                id
            });
        } catch (final Exception e) {
            Log.d("MediaSyncService", "faildb changeReloadSuccess " + e.getMessage());
        }
    }

    public synchronized void dropFailedTable() {
        try {
            database = getWritableDatabase();
            // Dropping the table and then calling onCreate leaves an empty fail_cache with the
            // same columns.
            database.execSQL("DROP TABLE IF EXISTS fail_cache");
            onCreate(database);
        } catch (final Exception e) {
            Log.i("MediaSyncService", "faildb delTable " + e.getMessage());
        }
    }

    @Override
    public synchronized void close() {
        // Closes only the database last fetched by this helper; before any method has run, there
        // is nothing to close.
        if (database != null) {
            database.close();
        }
    }

    @Override
    public void onCreate(final android.database.sqlite.SQLiteDatabase db) {
        // Stores the new database so that close() can reach it even when creation happened inside
        // getReadableDatabase or getWritableDatabase.
        database = db;
        Log.d("MediaSyncService", "create failDb table");
        db.execSQL("CREATE TABLE  fail_cache (_id INTEGER PRIMARY KEY autoincrement,last_data_type TEXT,"
                + "reload_status INTEGER,last_json TEXT,is_with_thumbnail INTEGER)");

    }

    @Override
    public synchronized void onUpgrade(final SQLiteDatabase db, final int oldVersion,
        final int newVersion) {
        // Only logs the two versions; no table is altered when the version changes.
        Log.d("MediaSyncService",
            "!!!!!!!!!!!!!!Localdb oldVersion " + oldVersion + ",newVersion:" + newVersion);
    }

}
