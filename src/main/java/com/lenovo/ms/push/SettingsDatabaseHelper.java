/*
 * Keeps two string settings, "pt" and "expired", as key/value rows in one SQLite table reached
 * through a shared helper. When the database is first created the table is made and seeded with
 * one row per key holding an empty value, because the update methods only change existing rows and
 * never insert. Each query reads the value of the row whose key matches and returns null when no
 * row matches or the read fails. Each update overwrites that value and logs any failure instead of
 * throwing. Queries and updates store the handle they open in the db field, and close acts on that
 * last stored handle.
 */
package com.lenovo.ms.push;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SettingsDatabaseHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = Constants.DATABASE_PATH + "/" + "com.lenovo.ms.push.settingsdb";
    public static final String TABLE_NAME = "push_settings";
    public static final String TAG = "PushProcessAgent";
    /**
     * onUpgrade only logs, so changing this number keeps the existing table and its rows as they
     * are.
     */
    private static final int DB_VERSION = 2;
    private static final String PT_DATA = "pt";
    private static final String EXPIRED_TIME = "expired";
    /**
     * Shared instance, created by the first getInstance call and returned to every later caller.
     */
    private static SettingsDatabaseHelper mDbHelper = null;

    public static final String ID = "_id";
    public static final String KEY = "_key";
    public static final String VALUE   = "_value";

    private SQLiteDatabase db;

    private SettingsDatabaseHelper(Context context, int version) {
        super(context,DB_NAME,null,version);
    }

    /**
     * Uses the application context so the helper does not hold on to the caller's component; the
     * context passed to any later call is ignored.
     */
    public static SettingsDatabaseHelper getInstance(Context context){
        if(mDbHelper == null) {
            mDbHelper = new SettingsDatabaseHelper(context.getApplicationContext(), DB_VERSION);
        }
        return mDbHelper;
    }

    /**
     * Runs only from onCreate, which sets the db field first; the ids 0 and 1 are fixed, and both
     * values start as empty strings rather than null.
     */
    private void initSettingsDb(){
        db.execSQL("INSERT INTO " + TABLE_NAME + " (" + ID + ", " + KEY + ", " + VALUE +
                ") VALUES(0, 'pt', '')");
        db.execSQL("INSERT INTO " + TABLE_NAME + " (" + ID + ", " + KEY + ", " + VALUE +
                ") VALUES(1, 'expired', '')");
    }

    /**
     * Closes only the handle held in db (the last one stored by onCreate, a query or an update)
     * and does nothing if none has been stored yet.
     */
    @Override
    public synchronized void close() {
        if(db != null){
            db.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Stored so that initSettingsDb can seed the table through the same handle inside the
        // creation call.
        this.db = db;
        Log.d(TAG, "create failDb table");
        // The table has no primary key or unique constraint, so nothing stops a second row with
        // the same key; the queries read only the first matching row.
        db.execSQL("CREATE TABLE " + " " + TABLE_NAME + " (" + ID + " INTEGER," + KEY + " TEXT," + VALUE + " TEXT" + ")");
        initSettingsDb();
    }

    @Override
    public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "!!!!!!!!!!!!!!settingsdb oldVersion " + oldVersion + "," + "newVersion:" + newVersion);

    }

    /**
     * Returns the empty string on a freshly created database, null if the "pt" row is missing or
     * the query throws, and otherwise the last value written by updatePTData.
     */
    public synchronized  String queryPTData() {
        String ptData = null;
        Cursor ptDataCursor = null;

        try{
            db = this.getReadableDatabase();
            ptDataCursor = db.query(TABLE_NAME, new String[]{KEY, VALUE},
                    KEY+" = ? ",
                    new String[] { PT_DATA },
                    null,
                    null,
                    null);

            if (ptDataCursor != null && ptDataCursor.getCount() >0) {
                ptDataCursor.moveToFirst();
                // The VALUE column is found by name, which works because it is part of the
                // projection passed to the query.
                ptData = ptDataCursor.getString(ptDataCursor.getColumnIndex(VALUE));
                Log.d(TAG, "query PT Data is " + ptData);
            }
        }catch (Exception e) {
            Log.i(TAG, "settings db queryPTData " + e.getMessage());
        }finally {
            if(ptDataCursor != null){
                ptDataCursor.close();
            }
        }

        return ptData;
    }

    /**
     * Same lookup as queryPTData, but for the "expired" row: empty after creation, null when the
     * row is missing or on error.
     */
    public synchronized  String queryExpired() {
        String expired= null;
        Cursor expiredCursor = null;

        try {
            db = this.getReadableDatabase();
            expiredCursor = db.query(TABLE_NAME, new String[]{KEY, VALUE},
                    KEY+" = ? ",
                    new String[] { EXPIRED_TIME },
                    null,
                    null,
                    null);

            if (expiredCursor != null && expiredCursor.getCount() >0) {
                expiredCursor.moveToFirst();
                expired = expiredCursor.getString(expiredCursor.getColumnIndex(VALUE));
                Log.d(TAG, "query PT Expired is " + expired);
            }
        }catch (Exception e) {
            Log.i(TAG, "settings db queryExpired " + e.getMessage());
        }finally {
            if(expiredCursor != null){
                expiredCursor.close();
            }
        }

        return expired;
    }

    /**
     * The new value is bound as a parameter, while the key is a fixed constant placed in the SQL
     * text; if the "pt" row is missing, nothing is changed and no row is added.
     */
    public synchronized void updatePTData(String pt){
        try{
            db = this.getWritableDatabase();
            String updata = "UPDATE " + TABLE_NAME
                    +" set " +VALUE + " = ?"
                    + " where "+KEY+ " = '" + PT_DATA + "'";

            db.execSQL(updata, new Object[]{pt});
        }catch (Exception e){
            Log.i(TAG, "settingsdb updateDbVersion " + e.getMessage());
        }
    }

    /**
     * Works like updatePTData for the "expired" row; a failure is logged and the stored value
     * stays as it was.
     */
    public synchronized void updateExpired(String expired) {
       try{
           db = this.getWritableDatabase();
           String updataExpired = "UPDATE " + TABLE_NAME
                   + " set " + VALUE + " = ?"
                   + " where " + KEY + " = '" + EXPIRED_TIME + "'";
           db.execSQL(updataExpired, new Object[]{expired});
       }catch (Exception e) {
           Log.i(TAG, "settingsdb updateUploadStatus " + e.getMessage());
       }
    }

}
