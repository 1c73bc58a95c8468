/*
 * Keeps a running count per bucket id in one SQLite table and returns the bucket ids ranked by
 * that count. The constructor opens a writable database right away, and both addCount and
 * loadBucketIds share that one handle until close is called. addCount reads the existing row for a
 * bucket and then updates or inserts it. loadBucketIds reads every row in descending count order.
 * Errors in either method are logged and never thrown.
 */
package com.lenovo.ms.show.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class AlbumCounterHelper {

    // columns -- albumid, bucket_id, count
    private static final String TABLE_NAME = "album_counter";
    private static final int DATABASE_VERSION = 1;
    // db name
    private static final String DATABASE_NAME = "mshow";
    // 操作数据库的工具类
    private final DatabaseHelper dbHelper;
    private SQLiteDatabase database = null;

    /**
     * Creates the table on first open. The column order albumid, bucket_id, count is what the
     * select * queries below rely on through cursor indexes 1 and 2.
     */
    private final class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_NAME + " (albumid" + " integer primary key"
                    + " autoincrement, bucket_id varchar(20), count INTEGER)");
        }

        /**
         * Any version change throws away all stored counts, because the table is dropped and then
         * recreated empty.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // DROP用于删除表和索引
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }

    }

    public AlbumCounterHelper(Context context) {
        dbHelper = new DatabaseHelper(context);
        // The database is opened eagerly here, so a failure to open propagates out of the
        // constructor instead of being logged like the query errors.
        database = dbHelper.getWritableDatabase();
    }

    public void close() {
        if (database != null) {
            database.close();
        }
    }

    public void addCount(String bucketId, int count) {
        Cursor cc = null;
        try {
            // With select *, column index 2 of the result is count.
            cc = database.rawQuery("select * from album_counter where bucket_id=?",
                    new String[] {
                        bucketId
                    });
            if (cc == null) {
                return;
            }
            // Only the first matching row's count is read, but the update sets every row with this
            // bucket_id. For example, a stored 3 plus count 2 becomes 5. A new bucket starts at
            // exactly count, which may be zero or negative.
            if (cc.moveToNext()) {
                int curCount = cc.getInt(2);
                int newCount = curCount + count;
                database.execSQL("update album_counter set count=? where bucket_id=?", new Object[] {
                        newCount, bucketId
                });
            } else {
                database.execSQL("insert into album_counter(bucket_id,count) values(?,?)",
                        new Object[] {
                                bucketId, count
                        });
            }

        } catch (Exception e) {
            Log.e("AlbumCounterHelper", e.getMessage(), e);

        } finally {
            if (cc != null) {
                cc.close();
            }
        }
    }

    /* 取数据库中存在的相册，放入集合 */
    public List<String> loadBucketIds() {
        List<String> bucketIds = new ArrayList<String>();
        Cursor cc = null;
        try {
            // Highest count comes first, and column index 1 of each row is bucket_id.
            String sqlStr = "select * from album_counter order by count DESC";
            cc = database.rawQuery(sqlStr, null);
            if (cc == null) {
                // A null cursor gives an empty list rather than null, so callers can always
                // iterate the result.
                return new ArrayList<String>(0);
            }
            while (cc.moveToNext()) {
                bucketIds.add(cc.getString(1));
            }
        } catch (Exception e) {
            Log.e("AlbumCounterHelper", e.getMessage(), e);
        } finally {
            if (cc != null) {
                cc.close();
            }
        }
        return bucketIds;
    }
}
