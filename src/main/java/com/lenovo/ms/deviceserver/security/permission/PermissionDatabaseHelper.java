/*
 * Keeps a local SQLite store of permission tokens and runs the network exchange that obtains them.
 * Three tables are kept: fetch_token holds tokens this device received from remote servers,
 * issue_token holds tokens this device granted to remote clients along with a persistence flag,
 * and deviceId_alias maps a device id to an alias. Both token tables are keyed by four values:
 * device id, server app id, service type and client app id. Writes look that key up and then
 * update or insert, and single-token reads return the row with the highest _id. Every database
 * access runs inside a synchronized method that opens the database and closes it again before
 * returning, so these calls never overlap on one helper.
 */
package com.lenovo.ms.deviceserver.security.permission;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lenovo.ms.log.Logger;
import com.lenovo.ms.deviceserver.security.permission.http.AuthUtils;
import com.lenovo.ms.deviceserver.security.permission.http.UrlBuilder;
import com.lenovo.ms.deviceserver.security.permission.model.Token;

import java.util.ArrayList;
import java.util.List;

class PermissionDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Set from the context passed to the first getInstance call that creates the helper; later
     * calls do not replace it.
     */
    private static Context appContext;
    private static final Logger logger = Logger.getLogger("PermissionDatabaseHelper");
    /**
     * Shared helper handed out by getInstance; it stays the same object for the life of the
     * process once created.
     */
    private static PermissionDatabaseHelper instance;
    /**
     * Bare file name, so SQLiteOpenHelper resolves it inside the app's own database directory.
     */
    public static final String DB_PATH = "permission.db";

    /**
     * Public, so a caller can build a second helper on any file and version without going through
     * the cached instance.
     */
    public PermissionDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Creates the helper at schema version 4 on the first call and returns that same object on
     * every later call, ignoring the context passed then. Opening the file is deferred until the
     * first getWritableDatabase or getReadableDatabase call.
     */
    public static PermissionDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // If the file on disk has a lower version than 4, SQLiteOpenHelper calls onUpgrade the
            // next time the database is opened.
            instance = new PermissionDatabaseHelper(context, DB_PATH, null, 4);
            appContext = context;
        }
        return instance;
    }

    // Keeps credentials out of the log while still showing whether a value was present.
    private static String mask(String value) {
        return TextUtils.isEmpty(value) ? value : "***";
    }

    /**
     * Runs only when the database file is first created. The fetch_token table has no persistent
     * column, so any persistence filter applies to issue_token alone.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS fetch_token (_id INTEGER PRIMARY KEY,device_id TEXT,token TEXT,create_time TEXT,lenovo_id TEXT,serverApp_Id TEXT,serverService_Type TEXT,clientApp_Id TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS issue_token (_id INTEGER PRIMARY KEY,device_id TEXT,token TEXT,create_time TEXT,lenovo_id TEXT,persistent INTEGER,serverApp_Id TEXT,serverService_Type TEXT,clientApp_Id TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS deviceId_alias (_id INTEGER PRIMARY KEY,device_id TEXT,alias TEXT);");
    }

    /**
     * Only issue_token is dropped. Because onCreate uses CREATE TABLE IF NOT EXISTS, the
     * fetch_token and deviceId_alias rows survive an upgrade, while all issued tokens are lost and
     * their table is rebuilt with the version 4 layout.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS issue_token");
        onCreate(db);
    }

    /**
     * Upserts one received token under its four-part key. A null token or the literal "REFUSE"
     * returns before the database is opened, so a refusal is never cached on the fetch side. The
     * query only counts matches: with no match a row is inserted, otherwise every matching row is
     * overwritten, including its create_time. A null value in any key argument makes the query
     * throw; that is caught, logged and nothing is written.
     */
    public synchronized void insertFetchToken(String deviceId, String strToken, String account, String serverAppId, String serverServiceType, String clientAppId) {
        logger.i("call insertFetchToken: deviceId = " + deviceId + " token = " + mask(strToken) + " account = " + account + " serverAppId = " + serverAppId + " serverServiceType = " + serverServiceType + " clientAppId = " + clientAppId);
        if (strToken == null || strToken.equals("REFUSE")) {
            return;
        }
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            String[] columns = new String[]{"_id", "device_id"};
            String[] selectionArgs = new String[]{deviceId, serverAppId, serverServiceType, clientAppId};
            cursor = db.query("fetch_token", columns, "device_id = ? and serverApp_Id = ? and serverService_Type = ? and clientApp_Id = ? ", selectionArgs, null, null, null);
            ContentValues values = new ContentValues();
            values.put("device_id", deviceId);
            values.put("token", strToken);
            // Stored as whole seconds, so 5,999 milliseconds becomes 5.
            values.put("create_time", Long.valueOf(System.currentTimeMillis() / 1000));
            values.put("lenovo_id", account);
            values.put("serverApp_Id", serverAppId);
            values.put("serverService_Type", serverServiceType);
            values.put("clientApp_Id", clientAppId);
            // A null cursor is treated like an empty result, so the method falls back to an
            // insert.
            if (cursor == null || cursor.getCount() == 0) {
                db.insert("fetch_token", null, values);
            } else {
                db.update("fetch_token", values, "device_id = ? and serverApp_Id = ? and serverService_Type = ? and clientApp_Id = ? ", selectionArgs);
            }
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        } catch (Exception e) {
            logger.i("insertFetchToken Exception = " + e);
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            throw th;
        }
    }

    /**
     * Same lookup-then-insert-or-update as insertFetchToken, but on issue_token and with no token
     * filter. A "REFUSE" value is stored here, which is how a denied request is recorded. The
     * persistent flag is written as 1 or 0 and is replaced along with everything else when the key
     * already exists.
     */
    public synchronized void insertIssueToken(String deviceId, String strToken, String account, boolean isPresistent, String serverAppId, String serverServiceType, String clientAppId) {
        logger.i("call insertIssueToken: deviceId = " + deviceId + " token = " + mask(strToken) + " account = " + account + " isPersistent = " + isPresistent + " serverAppId = " + serverAppId + " serverServiceType = " + serverServiceType + " clientAppId = " + clientAppId);
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            String[] columns = new String[]{"_id", "device_id"};
            String[] selectionArgs = new String[]{deviceId, serverAppId, serverServiceType, clientAppId};
            cursor = db.query("issue_token", columns, "device_id = ? and serverApp_Id = ? and serverService_Type = ? and clientApp_Id = ? ", selectionArgs, null, null, null);
            ContentValues values = new ContentValues();
            values.put("device_id", deviceId);
            values.put("token", strToken);
            values.put("create_time", Long.valueOf(System.currentTimeMillis() / 1000));
            values.put("lenovo_id", account);
            values.put("persistent", Integer.valueOf(isPresistent ? 1 : 0));
            values.put("serverApp_Id", serverAppId);
            values.put("serverService_Type", serverServiceType);
            values.put("clientApp_Id", clientAppId);
            if (cursor == null || cursor.getCount() == 0) {
                db.insert("issue_token", null, values);
            } else {
                db.update("issue_token", values, "device_id = ? and serverApp_Id = ? and serverService_Type = ? and clientApp_Id = ? ", selectionArgs);
            }
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.i("insertIssueToken Exception = " + e);
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            throw th;
        }
    }

    /**
     * Returns the token of the newest matching fetch_token row, or null when nothing matches or
     * the query fails. The database is opened for writing, and the finally block closes both the
     * cursor and the database on every path.
     */
    public synchronized String loadFetchToken(String deviceId, String serverAppId, String serverServiceType, String clientAppId) {
        String strToken;
        logger.i("call getFetchToken: deviceId = " + deviceId + " serverAppId = " + serverAppId + " serverServiceType = " + serverServiceType + " clientAppId = " + clientAppId);
        strToken = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            // The limit clause sits inside the order-by text, so the generated SQL ends in ORDER
            // BY _id desc limit 1 and at most one row, the one with the highest _id, comes back.
            cursor = db.query("fetch_token", new String[]{"_id", "device_id", "token"}, "device_id = ? and serverApp_Id = ? and serverService_Type = ? and clientApp_Id = ?", new String[]{deviceId, serverAppId, serverServiceType, clientAppId}, null, null, " _id desc limit 1");
            if (cursor == null || !cursor.moveToFirst()) {
                strToken = null;
            } else {
                logger.i("cusor count = " + cursor.getCount());
                strToken = cursor.getString(cursor.getColumnIndex("token"));
            }
            logger.i("getFetchToken return token = " + mask(strToken));
        } catch (Exception e) {
            logger.i("getFetchToken Exception = " + e);
            strToken = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return strToken;
    }

    /**
     * Same as loadFetchToken but reads issue_token. The result can be the stored "REFUSE" marker,
     * so callers must tell it apart from a real token. Persistence is ignored; the newest row
     * under the key wins whichever flag it carries.
     */
    public synchronized String loadIssuedToken(String deviceId, String serverAppId, String serverServiceType, String clientAppId) {
        String strToken;
        logger.i("call getIssuedToken: deviceId = " + deviceId + " serverAppId = " + serverAppId + " serverServiceType = " + serverServiceType + " clientAppId = " + clientAppId);
        strToken = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            cursor = db.query("issue_token", new String[]{"_id", "device_id", "token"}, "device_id = ? and serverApp_Id = ? and serverService_Type = ? and clientApp_Id = ?", new String[]{deviceId, serverAppId, serverServiceType, clientAppId}, null, null, " _id desc limit 1");
            if (cursor == null || !cursor.moveToFirst()) {
                strToken = null;
            } else {
                strToken = cursor.getString(cursor.getColumnIndex("token"));
            }
        } catch (Exception e) {
            logger.i("getIssuedToken Exception = " + e);
            strToken = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        logger.i("getIssuedToken return token = " + mask(strToken));
        return strToken;
    }

    /**
     * Like loadIssuedToken but also requires the persistent column to match. The flag is bound as
     * the text "1" or "0", and the column's integer affinity turns that into 1 or 0 for the
     * comparison. For example, with isPersistent false, a stored row with persistent 1 is not
     * returned even when the other four keys match.
     */
    public synchronized String loadIssuedTokenWithPersistence(String deviceId, boolean isPersistent, String serverAppId, String serverServiceType, String clientAppId) {
        String strToken;
        logger.i("call getIssuedToken: deviceId = " + deviceId + " isPermanent = " + isPersistent + " serverAppId = " + serverAppId + " serverServiceType = " + serverServiceType + " clientAppId = " + clientAppId);
        strToken = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            cursor = db.query("issue_token", new String[]{"_id", "device_id", "token"}, "device_id = ? and serverApp_Id = ? and serverService_Type = ? and clientApp_Id = ? and persistent = ? ", new String[]{deviceId, serverAppId, serverServiceType, clientAppId, isPersistent ? "1" : "0"}, null, null, " _id desc limit 1");
            if (cursor == null || !cursor.moveToFirst()) {
                strToken = null;
            } else {
                strToken = cursor.getString(cursor.getColumnIndex("token"));
            }
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        } catch (Exception e) {
            logger.i("getIssuedToken Exception = " + e);
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            strToken = null;
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            throw th;
        }
        logger.i("getIssuedToken return token = " + mask(strToken));
        return strToken;
    }

    /**
     * Deletes the rows for this device and server app whose persistent flag is 0, across every
     * service type and client app. Persistent rows under the same device and server app are kept.
     */
    public synchronized void removeNonPersistentIssuedToken(String deviceId, String serverAppId) {
        logger.i("call removeIssuedToken: deviceId = " + deviceId + " serverAppId = " + serverAppId);
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.delete("issue_token", "device_id = ? and serverApp_Id = ? and persistent = ? ", new String[]{deviceId, serverAppId, "0"});
            if (db != null) {
                db.close();
            }
        } catch (Exception e) {
            logger.i("removeIssuedToken Exception = " + e);
            if (db != null) {
                db.close();
            }
        } catch (Throwable th) {
            if (db != null) {
                db.close();
            }
            throw th;
        }
    }

    /**
     * True only when some issue_token row holds exactly this token under all four key values and
     * that row's device_id is non-empty. A missing row, a null cursor or any caught exception
     * yields false. A stored "REFUSE" passes the check if the caller hands in "REFUSE" as the
     * token.
     */
    public synchronized boolean isIssuedTokenValid(String strToken, String deviceId, String serverAppId, String serverServiceType, String clientAppId) {
        boolean result;
        logger.i("call issuedTokenIsValid: deviceId = " + deviceId + " token = " + mask(strToken) + " serverAppId = " + serverAppId + " serverServiceType = " + serverServiceType + " clientAppId = " + clientAppId);
        result = false;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            cursor = db.query("issue_token", new String[]{"device_id"}, "token = ? and device_id = ? and serverApp_Id = ? and serverService_Type = ? and clientApp_Id = ? ", new String[]{strToken, deviceId, serverAppId, serverServiceType, clientAppId}, null, null, " _id desc limit 1");
            // moveToFirst runs before getString, so an empty result gives null, which
            // TextUtils.isEmpty reports as empty, making the result false.
            result = !TextUtils.isEmpty(cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null);
        } catch (Exception e) {
            e.printStackTrace();
            logger.i("issuedTokenIsValid Exception = " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        logger.i("issuedTokenIsValid return result = " + result);
        return result;
    }

    /**
     * Upserts the alias for one device id. If either argument is null the method returns without
     * opening the database. An existing row is overwritten in place, so each device keeps one
     * alias row as long as the rows are written only through this method.
     */
    public synchronized void insertAlias(String deviceId, String alias) {
        logger.i("call insertAlias: deviceId = " + deviceId + " alias = " + alias);
        if (deviceId != null) {
            if (alias != null) {
                Cursor cursor = null;
                SQLiteDatabase db = null;
                try {
                    db = getWritableDatabase();
                    String[] columns = new String[]{"_id", "device_id"};
                    String[] selectionArgs = new String[]{deviceId};
                    cursor = db.query("deviceId_alias", columns, "device_id = ? ", selectionArgs, null, null, null);
                    ContentValues values = new ContentValues();
                    values.put("device_id", deviceId);
                    values.put("alias", alias);
                    if (cursor == null || cursor.getCount() == 0) {
                        db.insert("deviceId_alias", null, values);
                    } else {
                        db.update("deviceId_alias", values, "device_id = ? ", selectionArgs);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (db != null) {
                        db.close();
                    }
                    return;
                } catch (Exception e) {
                    logger.i("insertAlias Exception = " + e);
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (db != null) {
                        db.close();
                    }
                    return;
                } catch (Throwable th) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (db != null) {
                        db.close();
                    }
                    throw th;
                }
            }
        }
    }

    /**
     * Returns the alias of the first row found for the device id, or null for a null id, no match
     * or a caught exception. No order is given, so if duplicate rows exist, which row comes first
     * is up to SQLite.
     */
    public synchronized String queryAlias(String deviceId) {
        logger.i("call queryAlias: deviceId = " + deviceId);
        String alias = null;
        if (deviceId == null) {
            return null;
        }
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            cursor = db.query("deviceId_alias", new String[]{"_id", "device_id", "alias"}, "device_id = ? ", new String[]{deviceId}, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                alias = null;
            } else {
                logger.i("cusor count = " + cursor.getCount());
                alias = cursor.getString(cursor.getColumnIndex("alias"));
            }
            logger.i("queryAlias return alias = " + alias);
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        } catch (Exception e) {
            logger.i("queryAlias Exception = " + e);
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            throw th;
        }
        return alias;
    }

    /**
     * Deletes every fetch_token row under the exact four-part key; the next loadFetchToken for
     * that key returns null.
     */
    public synchronized void removeFetchToken(String deviceId, String serverAppId, String serverServiceType, String clientAppId) {
        logger.i("call removeFetchToken: deviceId = " + deviceId + " serverAppId = " + serverAppId + " serverServiceType = " + serverServiceType + " clientAppId = " + clientAppId);
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.delete("fetch_token", "device_id = ? and serverApp_Id = ? and serverService_Type = ? and clientApp_Id = ? ", new String[]{deviceId, serverAppId, serverServiceType, clientAppId});
            if (db != null) {
                db.close();
            }
        } catch (Exception e) {
            logger.i("removeFetchToken Exception = " + e);
            if (db != null) {
                db.close();
            }
        } catch (Throwable th) {
            if (db != null) {
                db.close();
            }
            throw th;
        }
    }

    /**
     * Deletes every issue_token row under the exact four-part key, whatever their persistent flag.
     */
    public synchronized void removeIssuedToken(String deviceId, String serverAppId, String serverServiceType, String clientAppId) {
        logger.i("call removeIssuedToken: deviceId = " + deviceId + " serverAppId = " + serverAppId + " serverServiceType = " + serverServiceType + " clientAppId = " + clientAppId);
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.delete("issue_token", "device_id = ? and serverApp_Id = ? and serverService_Type = ? and clientApp_Id = ? ", new String[]{deviceId, serverAppId, serverServiceType, clientAppId});
            if (db != null) {
                db.close();
            }
        } catch (Exception e) {
            logger.i("removeIssuedToken Exception = " + e);
            if (db != null) {
                db.close();
            }
        } catch (Throwable th) {
            if (db != null) {
                db.close();
            }
            throw th;
        }
    }

    /**
     * Clears tokens tied to one app id in two deletes on the same open database: fetch_token rows
     * are matched on clientApp_Id and issue_token rows on serverApp_Id. The context argument is
     * not read. If the first delete throws, the second is skipped.
     */
    public synchronized void cleanAppToken(final Context context, String clientAppId) {
        logger.i("call cleanAppToken: appId = " + clientAppId);
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
            db.delete("fetch_token", "clientApp_Id = ? ", new String[]{clientAppId});
            db.delete("issue_token", "serverApp_Id = ? ", new String[]{clientAppId});
            if (db != null) {
                db.close();
            }
        } catch (Exception e) {
            logger.i("cleanAppToken Exception = " + e);
            if (db != null) {
                db.close();
            }
        } catch (Throwable th) {
            if (db != null) {
                db.close();
            }
            throw th;
        }
    }

    /**
     * Deletes every non-persistent issued token in one statement, regardless of device or app.
     * Persistent rows and all fetch_token rows are left as they are.
     */
    public synchronized void removeNonPersistentIssuedTokens() {
        SQLiteDatabase db = null;
        logger.i("call cleanTokenMap ");
        try {
            db = getWritableDatabase();
            db.execSQL("delete from issue_token where persistent=0");
            if (db != null) {
                db.close();
            }
        } catch (Exception e) {
            logger.i("cleanTokenMap Exception = " + e);
            if (db != null) {
                db.close();
            }
        } catch (Throwable th) {
            if (db != null) {
                db.close();
            }
            throw th;
        }
    }

    /**
     * Lists fetch_token rows for one client app and service type; the persistence filter does not
     * apply here because fetch_token has no such column.
     */
    public List<Token> getAppliedTokensByClient(String clientAppId, String serviceType) {
        logger.i("call getAppliedTokenDeviceList : clientAppId = " + clientAppId + "serviceType" + serviceType);
        return queryTokenList("fetch_token", clientAppId, serviceType);
    }

    /**
     * Lists only the persistent issue_token rows for one server app and service type;
     * queryTokenList adds the persistent = 1 condition for this table.
     */
    public List<Token> getIssuedTokensByServer(String serverAppId, String serviceType) {
        logger.i("call getIssuedTokenDeviceList : serverAppId = " + serverAppId + " serviceType = " + serviceType);
        return queryTokenList("issue_token", serverAppId, serviceType);
    }

    /**
     * Returns every fetch_token row as a Token, with no filter.
     */
    public List<Token> getAppliedTokens() {
        logger.i("call getAppliedTokenDeviceList");
        return queryTokenTable("fetch_token");
    }

    /**
     * Returns every issue_token row as a Token whatever its persistent flag, which
     * removeSameAccountTokens relies on to see all issued tokens.
     */
    public List<Token> getIssuedTokens() {
        logger.i("call getIssuedTokenDeviceList");
        return queryTokenTable("issue_token");
    }

    /**
     * Reads every row of the named table into Token objects. Column indexes are looked up once
     * before the loop, which works for both tables because each has all seven columns read here. A
     * failure partway leaves the list holding the rows read so far; an empty table or a null
     * cursor gives an empty list.
     */
    private synchronized List<Token> queryTokenTable(String tableName) {
        List<Token> tokenList;
        logger.i("call getTokenDeviceListHelper : tablename = " + tableName);
        tokenList = new ArrayList();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabase();
            // The table name is joined directly into the SQL text, so only the two fixed table
            // names passed from this class are meant to reach it.
            cursor = db.rawQuery("select * from " + tableName, null);
            if (cursor != null && cursor.moveToFirst()) {
                int deviceIdIndex = cursor.getColumnIndex("device_id");
                int tokenIndex = cursor.getColumnIndex("token");
                int accountIndex = cursor.getColumnIndex("lenovo_id");
                int timestampIndex = cursor.getColumnIndex("create_time");
                int serverAppIdIndex = cursor.getColumnIndex("serverApp_Id");
                int serverServiceIndex = cursor.getColumnIndex("serverService_Type");
                int clientAppIdIndex = cursor.getColumnIndex("clientApp_Id");
                do {
                    Token tokenDevice = new Token();
                    tokenDevice.deviceId = cursor.getString(deviceIdIndex);
                    tokenDevice.token = cursor.getString(tokenIndex);
                    tokenDevice.lenovoId = cursor.getString(accountIndex);
                    tokenDevice.createTime = cursor.getLong(timestampIndex);
                    tokenDevice.serverAppId = cursor.getString(serverAppIdIndex);
                    tokenDevice.serverServiceType = cursor.getString(serverServiceIndex);
                    tokenDevice.clientAppId = cursor.getString(clientAppIdIndex);
                    tokenList.add(tokenDevice);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        } catch (Exception e) {
            logger.i("getTokenDeviceListHelper Exception = " + e);
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            throw th;
        }
        logger.i("getTokenDeviceListHelper return tokenList = " + tokenList);
        return tokenList;
    }

    /**
     * Builds its filter from the table name: issue_token is filtered on persistent = 1,
     * serverApp_Id and service type, while fetch_token is filtered on clientApp_Id and service
     * type. For example, ("issue_token", "A", "S") binds "1", "A", "S", and ("fetch_token", "A",
     * "S") binds "A", "S". Any other table name falls into the issue_token filter.
     */
    private synchronized List<Token> queryTokenList(String tableName, String key, String serviceType) {
        List<Token> tokenList;
        logger.i("call getTokenDeviceListHelper : tablename = " + tableName + " appId = " + key + " serviceType = " + serviceType);
        tokenList = new ArrayList();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabase();
            String[] columns = new String[]{"_id", "device_id", "token", "create_time", "lenovo_id", "serverApp_Id", "serverService_Type", "clientApp_Id"};
            String[] selectionArgs = new String[]{"1", key, serviceType};
            String selection = "persistent = ? and serverApp_Id = ? and serverService_Type = ? ";
            // Replaces both the selection and its arguments together, because fetch_token has no
            // persistent column and is keyed by client rather than server app.
            if (tableName.equals("fetch_token")) {
                selection = "clientApp_Id = ? and serverService_Type = ? ";
                selectionArgs = new String[]{key, serviceType};
            }
            cursor = db.query(tableName, columns, selection, selectionArgs, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int deviceIdIndex = cursor.getColumnIndex("device_id");
                int tokenIndex = cursor.getColumnIndex("token");
                int accountIndex = cursor.getColumnIndex("lenovo_id");
                int timestampIndex = cursor.getColumnIndex("create_time");
                int serverAppIdIndex = cursor.getColumnIndex("serverApp_Id");
                int serviceIndex = cursor.getColumnIndex("serverService_Type");
                int clientApIIndex = cursor.getColumnIndex("clientApp_Id");
                do {
                    Token tokenDevice = new Token();
                    tokenDevice.deviceId = cursor.getString(deviceIdIndex);
                    tokenDevice.token = cursor.getString(tokenIndex);
                    tokenDevice.lenovoId = cursor.getString(accountIndex);
                    tokenDevice.createTime = cursor.getLong(timestampIndex);
                    tokenDevice.serverAppId = cursor.getString(serverAppIdIndex);
                    tokenDevice.serverServiceType = cursor.getString(serviceIndex);
                    tokenDevice.clientAppId = cursor.getString(clientApIIndex);
                    tokenList.add(tokenDevice);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        } catch (Exception e) {
            logger.i("getTokenDeviceListHelper Exception = " + e);
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
            throw th;
        }
        logger.i("getTokenDeviceListHelper return tokenList = " + tokenList);
        return tokenList;
    }

    /**
     * Generates a token for a remote client and records it in issue_token. A denied request stores
     * and returns "REFUSE" instead and is forced to non-persistent, so
     * removeNonPersistentIssuedToken and removeNonPersistentIssuedTokens clear it later. The
     * account goes into token generation, but the account column of the stored row is written as
     * null.
     */
    public String createIssuedToken(String deviceId, boolean isPermanent, boolean isAllow, String account, String serverAppId, String serverServiceType, String clientAppId) {
        logger.i("call createIssuedToken: remoteDeviceId = " + deviceId + " isPersistent = " + isPermanent + " isGranted = " + isAllow + " account = " + account + " serverAppId =" + serverAppId + " serverServiceType = " + serverServiceType + " clientAppId = " + clientAppId);
        String service = serverServiceType.equals("content") ? "content" : serverServiceType;
        logger.i("serviceType = " + service);
        String token = Token.generateToken(account, deviceId, clientAppId, serverAppId, service);
        // The token is still generated before this check, so a refusal only replaces it after the
        // fact.
        if (!isAllow) {
            token = "REFUSE";
            isPermanent = false;
        }
        insertIssueToken(deviceId, token, null, isPermanent, serverAppId, service, clientAppId);
        logger.i("createIssuedToken token = " + mask(token));
        return token;
    }

    /**
     * Follows createIssuedToken step for step except that the token comes from
     * Token.generateTokenWithStatus with true as the final argument. When refused, the row holds
     * "REFUSE" like any other denial.
     */
    public String createSameAccountIssuedToken(String deviceId, boolean isPermanence, boolean isAllow, String account, String serverAppId, String serverServiceType, String clientAppId) {
        String service;
        logger.i("call createIssuedTokenSameAccount: remoteDeviceId = " + deviceId + " isPersistent = " + isPermanence + " isGranted = " + isAllow + " account = " + account + " serverAppId =" + serverAppId + " serverServiceType = " + serverServiceType + " clientAppId = " + clientAppId);
        if (serverServiceType.equals("content")) {
            service = "content";
        } else {
            service = serverServiceType;
        }
        logger.i("serviceType = " + service);
        String token = Token.generateTokenWithStatus(account, deviceId, clientAppId, serverAppId, service, true);
        if (!isAllow) {
            token = "REFUSE";
            isPermanence = false;
        }
        insertIssueToken(deviceId, token, null, isPermanence, serverAppId, service, clientAppId);
        logger.i("createIssuedTokenSameAccount token = " + mask(token));
        return token;
    }

    /**
     * Scans every issued token, persistent or not, rebuilds a Token from each stored string, and
     * removes the whole four-part key of each one whose isSameAccount check passes. Each removal
     * is a separate open and close of the database, and the scanned list is a snapshot, so
     * deleting rows does not disturb the loop.
     */
    public synchronized void removeSameAccountTokens() {
        logger.i("call removeSameAccountToken  ");
        for (Token dvice : queryTokenTable("issue_token")) {
            Token cacheToken = new Token(dvice.token);
            logger.i("token =  " + cacheToken.toString());
            if (cacheToken.isSameAccount()) {
                logger.i("call removeSameAccountToken : account = " + cacheToken.getLenovoId());
                removeIssuedToken(dvice.getDeviceId(), dvice.getServerAppId(), dvice.getServerServiceType(), dvice.getClientAppId());
            }
        }
    }

    /**
     * Asks a remote device for a token with the local user name and returns the token, "REFUSE" or
     * null. A first reply with result 0 and a token is stored with a null account. A reply with
     * result 0 and a challenge triggers a second request carrying a fresh nonce and an MD5
     * response from AuthUtils, and a token from that reply is stored with the account. Result 109
     * in either reply gives "REFUSE", which is returned but not stored.
     */
    public String requestFetchToken(Context c, String remoteUUID, String uuid, String remoteDeviceId, String appId, String serviceType, String clientAppId) {
        logger.i("call getFetchToken: context = " + c + " hostName = " + remoteUUID + " deviceId = " + uuid + " remoteDeviceId" + remoteDeviceId + " serverAppId = " + appId + " serverServiceType = " + serviceType + " clientAppId = " + clientAppId);
        String account = AuthUtils.getUserName(c);
        // This network call and the user-name lookup sit outside the try block, so exceptions they
        // raise reach the caller instead of becoming null.
        String result = UrlBuilder.applyByGet(remoteUUID, uuid, account, appId, serviceType, clientAppId);
        logger.i("result = " + mask(result));
        String token = null;
        try {
            if (!TextUtils.isEmpty(result)) {
                // Malformed JSON makes Gson throw, which the catch below turns into a null token.
                AuthResultEntity authResult = new Gson().fromJson(result, AuthResultEntity.class);
                if (authResult != null && authResult.result == 0) {
                    if (!TextUtils.isEmpty(authResult.token)) {
                        insertFetchToken(remoteDeviceId, authResult.token, null, appId, serviceType, clientAppId);
                        token = authResult.token;
                    } else if (!TextUtils.isEmpty(authResult.challenge)) {
                        // The nonce and the challenge are sent back together with the response, so
                        // the server can recompute the response from the same inputs.
                        String nonce = AuthUtils.generateNonce();
                        String response = AuthUtils.getMd5AuthToken(c, nonce, authResult.challenge);
                        result = UrlBuilder.applyWithChallenge(remoteUUID, nonce, authResult.challenge, response, appId, serviceType, clientAppId);
                        if (!TextUtils.isEmpty(result)) {
                            authResult = new Gson().fromJson(result, AuthResultEntity.class);
                            // Any second reply that is not result 0 with a non-empty token ends
                            // without storing anything; only result 109 is told apart, as
                            // "REFUSE".
                            if (authResult == null || authResult.result != 0 || TextUtils.isEmpty(authResult.token)) {
                                if (authResult != null && authResult.result == 109) {
                                    token = "REFUSE";
                                } else {
                                    token = null;
                                }
                            } else {
                                insertFetchToken(remoteDeviceId, authResult.token, account, appId, serviceType, clientAppId);
                                token = authResult.token;
                            }
                        }
                    }
                } else if (authResult != null && authResult.result == 109) {
                    token = "REFUSE";
                }
            }
        } catch (Exception e) {
            logger.i("getFetchToken Exception = " + e);
            token = null;
        }
        logger.i("getFetchToken str = " + mask(token));
        return token;
    }

    /**
     * Same flow as requestFetchToken, except the first request goes through UrlBuilder.apply and
     * carries the extra msg, and the account is looked up before logging. The challenge step sends
     * neither msg nor the local device id, so only the first request carries them.
     */
    public String requestFetchTokenWithMsg(Context c, String remoteUUID, String uuid, String remoteDeviceId, String appId, String serviceType, String clientAppId, String msg) {
        String account = AuthUtils.getUserName(c);
        logger.i("call getFetchToken: context = " + c + " hostName = " + remoteUUID + " deviceId = " + uuid + " remoteDeviceId" + remoteDeviceId + " serverAppId = " + appId + " serverServiceType = " + serviceType + " clientAppId = " + clientAppId + " msg = " + msg + "account = " + account);
        String result = UrlBuilder.apply(remoteUUID, uuid, account, appId, serviceType, clientAppId, msg);
        String token = null;
        try {
            if (!TextUtils.isEmpty(result)) {
                AuthResultEntity authResult = new Gson().fromJson(result, AuthResultEntity.class);
                if (authResult != null && authResult.result == 0) {
                    if (!TextUtils.isEmpty(authResult.token)) {
                        // As in requestFetchToken, a token granted without a challenge is stored
                        // with a null account, while a token granted after the challenge stores
                        // the account.
                        insertFetchToken(remoteDeviceId, authResult.token, null, appId, serviceType, clientAppId);
                        token = authResult.token;
                    } else if (!TextUtils.isEmpty(authResult.challenge)) {
                        String nonce = AuthUtils.generateNonce();
                        String response = AuthUtils.getMd5AuthToken(c, nonce, authResult.challenge);
                        result = UrlBuilder.applyWithChallenge(remoteUUID, nonce, authResult.challenge, response, appId, serviceType, clientAppId);
                        if (!TextUtils.isEmpty(result)) {
                            authResult = new Gson().fromJson(result, AuthResultEntity.class);
                            if (authResult == null || authResult.result != 0 || TextUtils.isEmpty(authResult.token)) {
                                if (authResult != null && authResult.result == 109) {
                                    token = "REFUSE";
                                } else {
                                    token = null;
                                }
                            } else {
                                insertFetchToken(remoteDeviceId, authResult.token, account, appId, serviceType, clientAppId);
                                token = authResult.token;
                            }
                        }
                    }
                } else if (authResult != null && authResult.result == 109) {
                    token = "REFUSE";
                }
            }
        } catch (Exception e) {
            logger.i("getFetchToken Exception = " + e);
            token = null;
        }
        logger.i("getFetchToken str = " + mask(token));
        return token;
    }
}
