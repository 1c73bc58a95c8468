/*
 * Mirrors in SQLite which local photos, music, videos and other files are known, keyed by path, so
 * a scan can tell new items from vanished ones. Each of the four tables holds _id, _data (the
 * path) and two text flags, _add and _check, which are stored as '0' or '1'. A pass works as mark
 * and sweep: resetTableStatus clears both flags, then insertRecord and the mark methods set _check
 * to '1' for each item still present. Rows still at '0' are then returned by queryDeletedRecords
 * and removed by deleteCheckedRecords. Data methods are synchronized on the single instance, log
 * rather than throw their exceptions, and return null cursors on failure.
 */
package com.lenovo.ms.sync.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lenovo.ms.sync.utility.SyncConstants;

/**
 * 本地媒体及文件记录的缓存数据库
 */
public class CacheLocalFormDatabaseHelper extends SQLiteOpenHelper {

    /**
     * A separate file from the failed-record database, in the same runtime directory.
     */
    public static final String databasePath = SyncConstants.runtimeDir + "/com.lenovo.ms.sync.localdb";
    private static CacheLocalFormDatabaseHelper instance;
    /**
     * The database last fetched by any method or handed to onCreate; close() acts on it.
     */
    private SQLiteDatabase database;

    private CacheLocalFormDatabaseHelper(final Context context, final int version) {
        super(context, databasePath, null, version);

    }

    /**
     * 获取单例
     */
    public static CacheLocalFormDatabaseHelper getInstance(final Context context) {
        if (instance == null) {
            Log.d("MediaSyncService", "#####################new CacheLocalFormDatabaseHelper");
            // Version 2. onUpgrade only logs, so an existing file keeps whatever tables it already
            // has.
            instance = new CacheLocalFormDatabaseHelper(context, 2);
        }
        return instance;
    }

    /**
     * 根据文件路径查询记录
     * 
     * @param tableName 表名
     * @param filePath 文件路径
     */
    public synchronized Cursor queryByPath(final String tableName, final String filePath) {
        Cursor cursor = null;
        try {
            database = getReadableDatabase();
            // The table name goes into the statement as-is and should be one of photo, music,
            // video or file; the path is bound. _data is not unique, so several rows can match one
            // path.
            cursor = database.query(tableName, new String[]{
            "_id", "_data"
            }, "_data = ? ", new String[]{
                filePath
            }, null, null, null);
        } catch (final Exception e) {
            Log.i("MediaSyncService", "localdb query " + e.getMessage());
        }
        return cursor;
    }

    /**
     * 删除所有表并重新创建
     */
    public synchronized void deleteAllTables() {
        try {
            database = getWritableDatabase();
            // Drops all four tables, then recreates them empty, so every item found by the next
            // scan looks new.
            database.execSQL("DROP TABLE IF EXISTS photo");
            database.execSQL("DROP TABLE IF EXISTS music");
            database.execSQL("DROP TABLE IF EXISTS video");
            database.execSQL("DROP TABLE IF EXISTS file");
            onCreate(database);
        } catch (final Exception e) {
            Log.i("MediaSyncService", "localdb delAllTables " + e.getMessage());
        }
    }

    /**
     * 插入单条数据
     * 
     * @param values 数据
     * @param tableName 表名
     */
    public synchronized void insertRecord(final ContentValues values, final String tableName) {
        try {
            database = getWritableDatabase();
            // insert returns -1 when it fails, and the update below then matches no row.
            final long rowId = database.insert(tableName, null, values);
            // 插入文件记录后将新插入的记录标记为1
            if ("file".equals(tableName)) {
                final String updateSQL = "UPDATE file set _check = '1' where _id = ?";
                database.execSQL(updateSQL, new Object[]{rowId});
            }
        } catch (final Exception e) {
            Log.i("MediaSyncService", "localdb insert " + e.getMessage());
        }
    }

    /**
     * 将_check标记为1
     * 
     * @param filePath 文件路径
     */
    public synchronized void markFileChecked(final String filePath) {
        try {
            database = getWritableDatabase();
            // Marks every row in file with that exact path. The media tables are marked by id
            // through markMediaChecked instead.
            final String sqlCheck = "UPDATE file set _check = '1' where _data = ?";
            database.execSQL(sqlCheck, new Object[]{
                filePath
            });
        } catch (final Exception e) {
            Log.i("MediaSyncService", "localdb updateFileCheckStatus " + e.getMessage());
        }
    }

    public synchronized void markMediaChecked(final String tableName, final int id) {
        try {
            database = getWritableDatabase();
            // photo, music and video have no generated key, so the id matched here is the _id that
            // the caller supplied when inserting.
            final String sqlUpdate = "UPDATE " + tableName + " set _check ='1' where _id=" + id;
            database.execSQL(sqlUpdate);
        } catch (final Exception e) {
            Log.i("MediaSyncService", "localdb updateMediaCheckStatus " + e.getMessage());
        }
    }

    /**
     * 将表格中的标记设置为0
     * 
     * @param tableName 表名
     */
    public synchronized void resetTableStatus(final String tableName) {
        try {
            database = getWritableDatabase();
            // First step of a pass. After both updates, no row has '1' in either flag.
            final String sqlCheck = "UPDATE " + tableName + " set _check = '0' where _check = '1'";
            database.execSQL(sqlCheck);
            // Clearing _add means queryAddedRecords sees only rows flagged since this reset. In
            // this class, only values passed to insertRecord can set _add to '1' again.
            final String sqlAdd = "UPDATE " + tableName + " set _add = '0' where _add = '1'";
            database.execSQL(sqlAdd);
        } catch (final Exception e) {
            Log.i("MediaSyncService", "localdb updateTable " + e.getMessage());
        }
    }

    /**
     * 查询表中 _add=1的条目
     */
    public synchronized Cursor queryAddedRecords(final String tableName) {
        Cursor cursor = null;
        try {
            database = getReadableDatabase();
            cursor = database.query(tableName, new String[]{
                    "_id", "_data", "_add"
            }, "_add = ? ", new String[]{
                "1"
            }, null, null, null);
        } catch (final Exception e) {
            Log.i("MediaSyncService", "localdb queryAdd " + e.getMessage());
        }
        return cursor;
    }

    /**
     * 关闭数据库连接
     */
    @Override
    public synchronized void close() {
        // Closes only the database this helper fetched last.
        if (database != null) {
            database.close();
        }
    }

    /**
     * Returns rows whose _check is still '0' after a reset, that is, items neither inserted nor
     * marked during the current pass. The caller must close the cursor.
     */
    public synchronized Cursor queryDeletedRecords(final String tableName) {
        Cursor cursor = null;
        try {
            database = getReadableDatabase();
            cursor = database.query(tableName, new String[]{
                    "_id", "_data", "_check"
            }, "_check = ? ", new String[]{
                "0"
            }, null, null, null);
        } catch (final Exception e) {
            Log.i("MediaSyncService", "localdb queryDel " + e.getMessage());
        }
        return cursor;
    }

    /**
     * 删除表中 _check=0的条目
     * 
     * @param tableName 表名
     */
    public synchronized void deleteCheckedRecords(final String tableName) {
        try {
            database = getWritableDatabase();
            // Removes exactly the rows that queryDeletedRecords returns, so query first if their
            // paths are needed.
            database.delete(tableName, "_check = ? ", new String[]{
                "0"
            });
        } catch (final Exception e) {
            Log.i("MediaSyncService", "localdb delRecord " + e.getMessage());
        }
    }

    public synchronized void deleteByPath(final String path) {
        try {
            database = getWritableDatabase();
            // Acts only on the file table and matches the exact path string.
            database.delete("file", "_data = ?", new String[]{
                path
            });
        } catch (final Exception e) {
            Log.i("MediaSyncService", "localdb del " + e.getMessage());
        }
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        database = db;
        // A failing CREATE is logged and not rethrown, so later calls report their own errors in
        // the log.
        try {
            Log.d("MediaSyncService", "create localDb tables");
            // 创建各媒体类型表
            db.execSQL("CREATE TABLE photo (_id INTEGER,_data TEXT,_add TEXT,_check TEXT)");
            db.execSQL("CREATE TABLE music (_id INTEGER,_data TEXT,_add TEXT,_check TEXT)");
            db.execSQL("CREATE TABLE video (_id INTEGER,_data TEXT,_add TEXT,_check TEXT)");
            // Only file generates its own _id; the three media tables store the _id the caller
            // puts in the values.
            db.execSQL("CREATE TABLE file (_id INTEGER PRIMARY KEY autoincrement,_data TEXT,_add TEXT,_check TEXT)");
        } catch (final Exception e) {
            Log.e("MediaSyncService", "createTable()" + e.getMessage());
        }

    }

    @Override
    public synchronized void onUpgrade(final SQLiteDatabase db, final int oldVersion,
        final int newVersion) {
        // Only logs; no schema change is applied.
        Log.d("MediaSyncService",
            "!!!!!!!!!!!!!!!!Localdb oldVersion " + oldVersion + ",newVersion:" + newVersion);
    }

}
