/*
 * Mirrors the registry table to and from one system setting as JSON shaped like
 * {"PushEngine":[{sid,package,receiver,pt,expired}, ...]}, with every value a string.
 * saveShareDataToSetting reads all rows through query and dataToJson, then writes the text with
 * setShareData. saveShareDataToDb reads the text back and, through jsonToData, replaces each
 * listed sid with a delete followed by an insert. One instance keeps the database given on first
 * use, while the static context is replaced on every getInstance call and serves the settings
 * calls.
 */
package com.lenovo.lsf.push.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.Settings;
import android.util.Log;

import com.lenovo.lsf.push.log.PushLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareDataHandler {
    private static final String TAG = "ShareDataHandler";
    private static final String KEY_SHARE_DATA = "lsf_PushEngine";
    /**
     * Created lazily and not synchronized; later getInstance calls never change the stored
     * database.
     */
    private static ShareDataHandler instance = null;
    private static Context mContext;
    private static final String KEY_SHARE_DATA_JSON = "PushEngine";
    private SQLiteDatabase mDatabase;

    private ShareDataHandler(SQLiteDatabase mDatabase) {
        this.mDatabase = mDatabase;
    }

    public static ShareDataHandler getInstance(Context context, SQLiteDatabase sqLiteDatabase) {
        if (instance == null) {
            instance = new ShareDataHandler(sqLiteDatabase);
        }
        // Updated on every call, so settings access uses the context passed most recently.
        mContext = context;

        return instance;
    }

    /**
     * Any failure while reading rows is logged, and "{}" is returned because the array is only
     * added after the loop. With no cursor, the result is {"PushEngine":[]}.
     */
    public String dataToJson() {
        JSONObject jsonReturn = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObejct;
        Cursor cursor = null;

        try {
            cursor = query(PushDAOImpl.REGISTRY_TABLE, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    jsonObejct = new JSONObject();
                    jsonObejct.put("sid", cursor.getString(cursor.getColumnIndex("sid")));
                    jsonObejct.put("package", cursor.getString(cursor.getColumnIndex("package")));
                    jsonObejct.put("receiver", cursor.getString(cursor.getColumnIndex("receiver")));
                    jsonObejct.put("pt", cursor.getString(cursor.getColumnIndex("pt")));
                    jsonObejct.put("expired", cursor.getString(cursor.getColumnIndex("expired")));
                    jsonArray.put(jsonObejct);
                }
            }
            jsonReturn.put("PushEngine", jsonArray);
        } catch (Exception e) {
            Log.e(TAG, "ShareDataHandler db to json error:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return jsonReturn.toString();
    }

    public void delete(String tabel, String sid) {
        // A null sid does nothing, and database errors are ignored.
        if (sid != null) {
            try {
                mDatabase.delete(PushDAOImpl.REGISTRY_TABLE, "sid = ?", new String[]{sid});
            } catch (Exception e) {
            }
        }
    }

    public String getShareData(String key) {
        String data = Settings.System.getString(mContext.getContentResolver(), key);
        PushLog.log(mContext, PushLog.LEVEL.INFO, "ShareDataHandler.getShareData()", "data:" + data);
        return data;
    }

    public void insert(String table, ContentValues values) {
        if (values != null) {
            try {
                mDatabase.insert(table, null, values);
            } catch (Exception e) {
            }
        }
    }

    /**
     * A null or malformed string, or one without the PushEngine array, ends in the outer catch and
     * changes nothing. An entry missing a field is logged and skipped, and the remaining entries
     * still load.
     */
    public void jsonToData(String str) {
        try {

            JSONObject jo = new JSONObject(str);
            JSONArray array = jo.getJSONArray(KEY_SHARE_DATA_JSON);
            for (int i = 0; i < array.length(); i++) {

                try {
                    JSONObject jsonObject = array.getJSONObject(i);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("sid", jsonObject.getString("sid"));
                    contentValues.put("package", jsonObject.getString("package"));
                    contentValues.put("receiver", jsonObject.getString("receiver"));
                    contentValues.put("pt", jsonObject.getString("pt"));
                    contentValues.put("expired", jsonObject.getString("expired"));
                    // Deleting first makes the insert replace any row already held for that sid
                    // instead of leaving the old one beside it.
                    delete(PushDAOImpl.REGISTRY_TABLE, contentValues.getAsString("sid"));
                    insert(PushDAOImpl.REGISTRY_TABLE, contentValues);

                } catch (Exception e) {
                    Log.e(TAG, "ShareDataHandler insert record error!!!");
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "ShareDataHandler json save db error:" + e.getMessage());
        }

    }

    public Cursor query(String table, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(table);
        if (mDatabase == null) {

        }

        SQLiteDatabase db = mDatabase;
        Cursor c = null;
        try {
            c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder, null);
        } catch (SQLException e) {

        }
        // Null when the query threw SQLException.
        return c;
    }

    public void saveShareDataToDb() {
        String str = getShareData(KEY_SHARE_DATA);
        jsonToData(str);
    }

    public void saveShareDataToSetting() {
        String str = dataToJson();
        setShareData(KEY_SHARE_DATA, str);
    }

    public void setShareData(String key, String value) {
        Settings.System.putString(mContext.getContentResolver(), key, value);
    }
}
