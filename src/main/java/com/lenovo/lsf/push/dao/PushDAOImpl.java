/*
 * Stores push registrations in the "registry" table of one SQLite database, opened once per
 * process and held in a static field; each row holds a sid with package, receiver, pt and expired
 * columns. The first instance opens the database, loads a JSON copy of the table from a system
 * setting through ShareDataHandler, then starts the push service. deleteByPackageName, insert and
 * update write the whole table back to that setting afterwards, but deleteBySID does not. Reads
 * open a cursor, take what they need and close it.
 */
package com.lenovo.lsf.push.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lenovo.lsf.push.log.PushLog;
import com.lenovo.lsf.push.service.PushIntentAware;
import com.lenovo.lsf.push.service.PushService;

import java.util.ArrayList;
import java.util.Date;

public class PushDAOImpl implements IPushDAO {


    /**
     * Column names used in every query. ShareDataHandler repeats the same names as string literals
     * and JSON keys, so a rename must change both classes.
     */
    public static final String PACKAGE = "package";
    public static final String SID = "sid";
    public static final String RECEIVER = "receiver";
    public static final String PT = "pt";
    public static final String EXPIRED = "expired";

    public static String DB_NAME;
    /**
     * Shared by all instances and set only by the first constructor call, so later instances reuse
     * the same open connection.
     */
    public static SQLiteDatabase db;

    public static final String LOG_TABLE = "logs";
    public static final String REGISTRY_TABLE = "registry";

    public Context context;

    public PushDAOImpl(Context context) {
        this.context = context;
        // Only the first construction in a process runs this block. The database must be open
        // before ShareDataHandler receives it, because that handler keeps the first database it is
        // given.
        if (db == null) {
            DB_NAME = context.getDatabasePath("pushsdk.db").getPath();
            db = new PushDBHelper(context, DB_NAME, null, 1).getWritableDatabase();
            // Restores rows saved in the system setting into the database before the service is
            // started below.
            ShareDataHandler.getInstance(context, db).saveShareDataToDb();
            Intent intentService =
                    PushService.newIntent(context, "com.lenovo.lsf.intent.internal.START_ALL_SERVICE");
            context.startService(PushIntentAware.awareIntent(context, intentService));
        }
    }

    @Override
    public void deleteByPackageName(String packageName) {
        db.delete(REGISTRY_TABLE, PACKAGE + " = ?", new String[]{packageName});
        // Rewrites the shared setting from the table so the removal shows there too.
        ShareDataHandler.getInstance(context, db).saveShareDataToSetting();
    }

    @Override
    public void deleteBySID(String sid) {
        db.delete(REGISTRY_TABLE, SID + " = ?", new String[]{sid});
    }

    @Override
    public Cursor getCursor() {

        // Returns all rows unsorted; the caller owns the cursor and must close it.
        return db.query(REGISTRY_TABLE, null, null, null, null, null, null);
    }

    @Override
    public long getMinExpiration() {
        // Stays 0 when the table is empty, when the expired value does not parse, or when the
        // query gives no cursor.
        long mMinExpireTime = 0;
        Cursor cursor;
        String expired;
        // Ordered by the expired column, so the first row holds the lowest value under SQLite's
        // ordering for that column.
        cursor = db.query(REGISTRY_TABLE, null, null, null, null, null, EXPIRED);
        if (cursor != null) {
            if (!cursor.moveToFirst()) {
                cursor.close();
                return 0;
            }
            expired = cursor.getString(cursor.getColumnIndex(EXPIRED));
            try {
                mMinExpireTime = Long.parseLong(expired);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                cursor.close();
                return 0;
            }
            cursor.close();
        }
        return mMinExpireTime;
    }

    @Override
    public ArrayList<String> getOutdatedApps(long outDateTime) {
        ArrayList<String> outDatadSids = new ArrayList<String>();
        Cursor cursor;
        String expired;
        long lExpired;
        long currentTime = System.currentTimeMillis();
        String sid;
        cursor = db.query(REGISTRY_TABLE, null, null, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            int count = cursor.getCount();

            for (int i = 0; i < count; i++) {
                try {
                    sid = cursor.getString(cursor.getColumnIndex(SID));
                    expired = cursor.getString(cursor.getColumnIndex(EXPIRED));
                    lExpired = Long.parseLong(expired);
                    long logTime = System.currentTimeMillis();
                    // A row is outdated if it has already expired or expires within outDateTime
                    // ms. For example, currentTime 1000, expired 1500 and outDateTime 600 give 500
                    // < 600, so the sid is added.
                    if (currentTime > lExpired || lExpired - currentTime < outDateTime) {
                        outDatadSids.add(sid);
                    }
                    PushLog.log(context, PushLog.LEVEL.INFO, "PushDAOImpl.getOutdatedApps", "sid:"
                            + sid + " expired: " + cursor.getString(cursor.getColumnIndex(EXPIRED))
                            + "(" + new Date(lExpired).toLocaleString() + "), currentTime:"
                            + logTime + "(" + new Date(logTime).toLocaleString());
                } catch (Exception exception) {
                    // skip rows that cannot be read or parsed
                } finally {
                    // Advancing in finally means a row whose expired value fails to parse is
                    // skipped rather than read again.
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }
        return outDatadSids;
    }

    @Override
    public String getPackageBySID(String sid) {
        Cursor cursor;
        String packageName = null;

        // If several rows share a sid, only the first match is used; the result is null when none
        // match.
        cursor = db.query(REGISTRY_TABLE, null, SID + " = ?", new String[]{sid}, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                packageName = cursor.getString(cursor.getColumnIndex(PACKAGE));
            }
            cursor.close();
        }
        return packageName;
    }

    @Override
    public String getReceiverBySID(String sid) {
        Cursor cursor;
        String certReceiverName = null;
        cursor = db.query(REGISTRY_TABLE, null, SID + " = ?", new String[]{sid}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                certReceiverName = cursor.getString(cursor.getColumnIndex(RECEIVER));
            }
            cursor.close();
        }

        return certReceiverName;
    }

    @Override
    public void insert(String table, ContentValues values) {
        // A row that conflicts with a table constraint is kept as it is, and the new values are
        // dropped.
        db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        ShareDataHandler.getInstance(context, db).saveShareDataToSetting();
    }

    @Override
    public boolean isEmpty() {
        // Stays true when the query gives no cursor or returns zero rows.
        boolean isEmpty = true;
        Cursor cursor;
        cursor = db.query(REGISTRY_TABLE, null, null, null, null, null, null);

        if (cursor != null) {
            int size = cursor.getCount();
            if (size > 0) {
                isEmpty = false;
                cursor.close();
            }
            cursor.close();
        }

        PushLog.log(context, PushLog.LEVEL.INFO, "PushDAOImpl.isEmpty", "isEmpty: " + isEmpty);
        return isEmpty;
    }

    @Override
    public boolean isExist(String sid) {
        Cursor cursor;
        boolean exists = false;
        cursor = db.query(REGISTRY_TABLE, null, SID + " = ?", new String[]{sid}, null, null, null);

        if (cursor != null) {
            int count = cursor.getCount();
            if (cursor.getCount() != 0 && count > 0) {
                exists = true;
                cursor.close();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        PushLog.log(context, PushLog.LEVEL.INFO, "PushDAOImpl.isExist", "isExist: " + exists);
        return exists;
    }

    @Override
    public void update(String table, ContentValues values) {
        // With no where clause, this writes the values into every row of the table and skips any
        // row where that would break a constraint. It then publishes the table to the setting
        // again.
        db.updateWithOnConflict(table, values, null, null, SQLiteDatabase.CONFLICT_IGNORE);
        ShareDataHandler.getInstance(context, db).saveShareDataToSetting();
    }

}
