/*
 * Tracks, for each device id and media type, which local audio, video and image files still need
 * backing up. A refresh copies MediaStore rows whose paths match the configured keywords or
 * folders into a snapshot table. It then renames that snapshot over the device's data table and
 * compares the data table, by file path, with the table of files already backed up. The resulting
 * count, id list, cumulative count and total size are saved in a per-device SharedPreferences
 * file, which the count, reset and completion methods read and write. Marking files as backed up
 * copies data-table rows into the success table, so the next refresh leaves those files out.
 */
package com.lenovo.ms.backup.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.lenovo.ms.backup.SyncSettings;

/**
 * A shared helper over the database backup_data.db with no fixed schema. Every table is created on
 * demand, with a name built from a media type and a device id. The table-refreshing and copying
 * methods are synchronized on the one instance, so two of them never interleave. dropSuccessTables
 * and the preference methods are not synchronized.
 */
public class SyncDataHelper extends SQLiteOpenHelper {
    private static final String TAG = "SyncDatabaseHelper";

    /**
     * Filled by chooseTableByType. The fields stay null for an unknown type.
     */
    class TableNames {
        /**
         * Snapshot table written from MediaStore by exportMediaStore. replaceOldTable renames it
         * over dataTable, so after a refresh it has been renamed away.
         */
        String mediaStoreTable;
        /**
         * Current list of candidate files for one device and type. A row whose _data path also
         * appears in successTable counts as already backed up.
         */
        String dataTable;
        /**
         * Files recorded as backed up, filled by insertAllData and insertPartData. countNewData
         * and getNewDataContext create it with UNIQUE(_id) when it is missing, while insertAllData
         * and insertPartData create it without that constraint.
         */
        String successTable;
    }

    /**
     * Created once by getInstance and reused afterwards.
     */
    private static SyncDataHelper instance;
    /**
     * Shared by the methods below, each of which reassigns it to the per-device file
     * backup_new_data_count_<deviceId> just before use. It therefore holds the file of whichever
     * call set it last.
     */
    private static SharedPreferences preferences;

    /**
     * Synchronized, so concurrent first calls build only one helper. The helper opens
     * backup_data.db at schema version 2 through the application context from AppConstant.
     */
    public static synchronized SyncDataHelper getInstance() {
        if (instance == null) {
            instance = new SyncDataHelper("backup_data.db", null, 2);
        }
        return instance;
    }

    /**
     * Passes the application context from AppConstant to SQLiteOpenHelper. The database file is
     * opened lazily, on the first getWritableDatabase call.
     */
    public SyncDataHelper(String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(AppConstant.getApplicationContext(), name, factory, version);
    }

    /**
     * Nothing is created here. Every table name includes a device id, so tables are made on demand
     * by createTable and createUniqueTable.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Delegates to the empty onCreate, so an upgrade leaves all existing per-device tables and
     * their rows as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    // Export the mediastore rows of the given media type [1,2,3] into TABLE_NAME
    private String exportMediaStore(int mediaType, String TABLE_NAME) {
        // Returns TABLE_NAME when MediaStore returned rows and they were copied. Returns null when
        // there were no rows or when any step threw. In both non-throwing cases TABLE_NAME exists
        // afterwards.
        String mediaStoreTable = null;
        try {
            Cursor cursor = queryMediaStore(mediaType);
            if (cursor != null && cursor.getCount() > 0) {
                dropTableByName(TABLE_NAME); // delete the exist table and
                                             // create a new empty table.
                createTableByName(TABLE_NAME);
                // Only rows that pass the keyword or folder filter reach the fresh table. The
                // table can therefore end up empty even when MediaStore returned rows.
                insertCursorRows(TABLE_NAME, cursor, mediaType);
                cursor.close();
                mediaStoreTable = TABLE_NAME;
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                // When no earlier snapshot is left over, this empty table lets the following
                // rename in replaceOldTable still replace the data table. Files that vanished from
                // MediaStore then drop out of the candidate list.
                createTableIfAbsent(TABLE_NAME);
                Log.d(TAG,
                        "exportMediaStore(): no data found from mediastore, just create a empty table:"
                                + TABLE_NAME);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaStoreTable;
    }

    /**
     * Queries the external MediaStore collection for type 1 audio, 2 video or 3 images, asking
     * only for _id, _data and _size; insertCursorRows reads exactly these three columns. Any other
     * type leaves uri and projection null, so the query fails and exportMediaStore's catch absorbs
     * the failure.
     */
    private Cursor queryMediaStore(int mediaType) {
        Uri uri = null;
        String[] projection = null;

        switch (mediaType) {
        case 1:
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            projection = new String[] {
                    MediaStore.Audio.AudioColumns._ID,
                    MediaStore.Audio.AudioColumns.DATA,
                    MediaStore.Audio.AudioColumns.SIZE};
            break;
        case 2:
            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            projection = new String[] {
                    MediaStore.Video.VideoColumns._ID,
                    MediaStore.Video.VideoColumns.DATA,
                    MediaStore.Video.VideoColumns.SIZE};
            break;
        case 3:
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            projection = new String[] {
                    MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.DATA,
                    MediaStore.Images.ImageColumns.SIZE};
            break;
        }
        ContentResolver cr = AppConstant.getApplicationContext()
                .getContentResolver();

        return cr.query(uri, projection, null, null, null);

    }

    /**
     * Wraps a name in double quotes and doubles any quote inside it, so device ids containing
     * spaces, dashes or quotes still form one SQL identifier. For example, music_a"b becomes
     * "music_a""b". checkTableExist binds the bare name instead, because sqlite_master stores
     * table names unquoted.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * The columns are _id, _data and _size, the MediaStore column names. Rows therefore copy
     * across with identical keys, and the raw SQL elsewhere can name _data directly. No key or
     * constraint is set, so the same _id may appear more than once.
     */
    private void createTable(SQLiteDatabase db, String tableName) {
        String sqlTableCreate = "CREATE TABLE IF NOT EXISTS " + quoteIdentifier(tableName)
                + " (_id INTEGER, " + MediaStore.MediaColumns.DATA + " TEXT, "
                + MediaStore.MediaColumns.SIZE + " INTEGER );";
        db.execSQL(sqlTableCreate);
        Log.d(TAG, "SyncDataHelper ,createTable(): create table if not exists: "
                + tableName);
    }

    /**
     * Same three columns as createTable, plus UNIQUE(_id). In a table made here, an insert with an
     * existing _id is rejected, and SQLiteDatabase.insert reports the rejection by returning -1
     * rather than throwing.
     */
    private void createUniqueTable(String tableName) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS " + quoteIdentifier(tableName)
                + " (_id INTEGER, " + MediaStore.MediaColumns.DATA + " TEXT, "
                + MediaStore.MediaColumns.SIZE
                + " INTEGER , UNIQUE (_id));");

    }

    private void createTableByName(String tableName) {
        SQLiteDatabase db = this.getWritableDatabase();
        createTable(db, tableName);
    }

    /**
     * Checks sqlite_master first, so an existing table is left alone and keeps its rows and
     * constraints.
     */
    private void createTableIfAbsent(String tableName) {
        if (!checkTableExist(tableName)) {
            createTableByName(tableName);
        }
    }

    /**
     * Copies filtered cursor rows into TABLE_NAME inside one transaction, so the inserts are
     * committed together rather than one at a time. A row is kept when its path contains any
     * default keyword for the type, or when its folder equals any custom folder.
     */
    private void insertCursorRows(String TABLE_NAME, Cursor cursor,
            int mediaType) {
        int idCol, dataCol, sizeCol, _id, _size;
        String _data = null;

        try {
            List<String> defaultPaths = null;
            List<String> customPaths = null;
            SQLiteDatabase db = this.getWritableDatabase();
            if (cursor != null && cursor.getCount() > 0) {
                db.beginTransaction();

                idCol = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                dataCol = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                sizeCol = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);

                // Default entries are matched as case-insensitive substrings of the whole path,
                // and custom entries as exact folders.
                switch (mediaType) {
                case 1:
                    defaultPaths = SyncSettings.getInstance()
                            .getDefaultAudioPaths();
                    customPaths = SyncSettings.getInstance().getAudioPaths();
                    break;
                case 2:
                    defaultPaths = SyncSettings.getInstance()
                            .getDefaultVideoPaths();
                    customPaths = SyncSettings.getInstance().getVideoPaths();
                    break;
                case 3:
                    defaultPaths = SyncSettings.getInstance()
                            .getDefaultPhotoPaths();
                    customPaths = SyncSettings.getInstance().getImagePaths();
                    break;
                default:
                    break;
                }
                while (cursor.moveToNext()) {
                    _id = cursor.getInt(idCol);
                    _data = cursor.getString(dataCol);
                    _size = cursor.getInt(sizeCol);
                    boolean containDefault = containsAnyKeyword(_data,
                            defaultPaths);
                    boolean containCustom = matchesAnyDirectory(_data,
                            customPaths);
                    // Example with default keyword dcim and custom folder /sdcard/Backup/:
                    // /sdcard/DCIM/a.jpg is kept by the keyword, /sdcard/Backup/b.jpg is kept by
                    // the folder, and /sdcard/Backup/old/c.jpg is kept by neither.
                    if (containDefault || containCustom) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns._ID, _id);
                        values.put(MediaStore.MediaColumns.DATA, _data);
                        values.put(MediaStore.MediaColumns.SIZE, _size);
                        db.insert(quoteIdentifier(TABLE_NAME), null, values);
                    }
                }
                cursor.close();
                // setTransactionSuccessful must come before endTransaction; otherwise
                // endTransaction rolls back every insert of this loop.
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * DROP TABLE IF EXISTS makes this a no-op for a missing table, so callers may drop without
     * checking first.
     */
    private void dropTable(SQLiteDatabase sqLiteDatabase, String TABLE_NAME) {
        String DELETE_TABLE = "DROP TABLE IF EXISTS " + quoteIdentifier(TABLE_NAME);
        sqLiteDatabase.execSQL(DELETE_TABLE);
        Log.d(TAG, "SyncDataHelper ,deleteTable(): drop if exist: " + TABLE_NAME);
    }

    private void dropTableByName(String tableName) {
        SQLiteDatabase db = this.getWritableDatabase();
        dropTable(db, tableName);
    }

    /**
     * Moves the snapshot table oldTableName into the place of newTableName by dropping the old
     * target and renaming the snapshot. Both steps run in one transaction, so the data table is
     * not left missing between them. Does nothing when the snapshot does not exist, so a second
     * call right after a rename keeps the current data table.
     */
    private void replaceOldTable(String oldTableName, String newTableName) {
        if (checkTableExist(oldTableName)) {
            SQLiteDatabase db = this.getWritableDatabase();
            db.beginTransaction();
            // The drop is needed because ALTER TABLE RENAME fails when a table with the target
            // name already exists.
            dropTable(db, newTableName);
            String RENAME_TABLE2 = "ALTER TABLE " + quoteIdentifier(oldTableName)
                    + " RENAME TO " + quoteIdentifier(newTableName);
            db.execSQL(RENAME_TABLE2);
            db.setTransactionSuccessful();
            db.endTransaction();
            Log.d(TAG, "SyncDataHelper ,replaceOldTable(): rename old table:"
                    + newTableName + " as:" + oldTableName);
        }
    }

    /**
     * Looks the name up among the tables listed in sqlite_master, binding it as a parameter so the
     * comparison uses the unquoted name. Any matching row means the table exists. Calling
     * getWritableDatabase here also creates the database file on first use.
     */
    private boolean checkTableExist(String tableName) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db
                .rawQuery(
                        "SELECT * FROM sqlite_master WHERE TYPE='table' AND NAME=?",
                        new String[] {tableName});
        if (cursor != null && cursor.getCount() > 0) {
            Log.d(TAG, "checkTableExist(): " + tableName + " exist.");
            cursor.close();
            return true;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            Log.d(TAG, "checkTableExist(): " + tableName + " NOT exist.");
            return false;
        }
    }

    /**
     * Fills all three fields for types 1 music, 2 video and 3 photo. For example, device abc with
     * type 2 gives video_mediastore_abc, video_abc and video_backup_success_abc. Any other type
     * returns early and leaves the fields as they were: null for a fresh TableNames, or the
     * previous type's names for a reused one.
     */
    private void chooseTableByType(String deviceId, int type,
            TableNames tableNames) {
        String media_store = null;
        String data = null;
        String success = null;
        switch (type) {
        case 1:
            media_store = "music_mediastore_" + deviceId;
            data = "music_" + deviceId;
            success = "music_backup_success_" + deviceId;
            break;
        case 2:
            media_store = "video_mediastore_" + deviceId;
            data = "video_" + deviceId;
            success = "video_backup_success_" + deviceId;
            break;
        case 3:
            media_store = "photo_mediastore_" + deviceId;
            data = "photo_" + deviceId;
            success = "photo_backup_success_" + deviceId;
            break;
        default:
            return;
        }

        tableNames.mediaStoreTable = media_store;
        tableNames.dataTable = data;
        tableNames.successTable = success;
        Log.d(TAG, "SyncDataHelper ,chooseTableByType(): type:" + type + " /"
                + tableNames.mediaStoreTable + " /" + tableNames.dataTable);
    }

    /**
     * Runs the full countNewData refresh. Besides answering, it rebuilds the tables and rewrites
     * the stored counts for this type. Any exception yields false.
     */
    public synchronized boolean hasNewDataOfType(String deviceId, int type) {
        int typeCount = 0;

        try {
            typeCount = countNewData(deviceId, type);
            Log.d(TAG, "checkNewData(): new data found typeCount " + typeCount);
            if (typeCount != 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Each type is evaluated into its own variable before the OR, so all three refreshes run even
     * when images already have new data.
     */
    public synchronized boolean hasNewData(String deviceId) {
        boolean hasImage = hasNewDataOfType(deviceId, 3);
        boolean hasVideo = hasNewDataOfType(deviceId, 2);
        boolean hasAudio = hasNewDataOfType(deviceId, 1);
        return hasImage || hasVideo || hasAudio;
    }

    /**
     * Builds an object whose list array holds one entry for each auto-synced type, in the order 1,
     * 2, 3. Each entry carries the type and the context returned by getNewDataContext. With every
     * type switched off, the result is an empty object. An exception returns whatever was built up
     * to that point.
     */
    public synchronized JSONObject getNewDataJson(String deviceId) {
        JSONArray array = null;
        JSONObject items = null;
        int[] typeArray = {1, 2, 3};

        try {
            items = new JSONObject();
            array = new JSONArray();

            boolean isSync = false;
            int type;
            int length = typeArray.length;
            for (int i = 0; i < length; i++) {
                type = typeArray[i];
                JSONObject datas = null;
                switch (type) {
                case 1:
                    isSync = SyncSettings.getInstance().isAutoSyncAudio();
                    break;
                case 3:
                    isSync = SyncSettings.getInstance().isAutoSyncPhoto();
                    break;
                case 2:
                    isSync = SyncSettings.getInstance().isAutoSyncVideo();
                    break;
                default:
                    isSync = false;
                    break;
                }
                datas = new JSONObject();
                if (isSync) {
                    JSONObject dataJson = getNewDataContext(deviceId, type);
                    datas.put("type", type);
                    datas.put("context", dataJson);
                    array.put(datas);
                    // Putting the same array under list again for each enabled type only replaces
                    // the reference. The key therefore appears once, and only when at least one
                    // type is enabled.
                    items.put("list", array);
                }
            }
            Log.d(TAG,
                    "SyncDataHelper ,checkNewDatas(): check new data json : "
                            + items.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Refreshes the tables for one type as countNewData does, but returns the candidate ids
     * instead of a count. The result holds counts and a datas array of id objects, taken from the
     * new rows or, when nothing is new and the success table is empty, from the snapshot table.
     * Apart from exceptions, every other case returns counts 0 alone. The method also rewrites the
     * stored values through insertSharedNewDataCount.
     */
    public synchronized JSONObject getNewDataContext(String deviceId, int type) {
        int typeCount = 0;
        int backup_typeCount = 0;
        int idCol, sizeCol, _id, _size;

        JSONObject json = null;
        JSONObject items = null;
        JSONArray array = null;
        JSONArray array2 = null;
        StringBuffer tempId = new StringBuffer();
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            TableNames tableNames = new TableNames();
            chooseTableByType(deviceId, type, tableNames);
            String mediaStoreTable = tableNames.mediaStoreTable;
            String dataTable = tableNames.dataTable;
            String successTable = tableNames.successTable;

            // A newly made success table gets UNIQUE(_id), so later copies of the same _id are
            // refused. A table created earlier by insertAllData or insertPartData keeps the
            // constraints it was made with.
            if (!checkTableExist(successTable)) {
                createUniqueTable(successTable);
            }

            createTableIfAbsent(dataTable);

            /*
             * check if there are any new exported data from mediastore
             */
            exportMediaStore(type, mediaStoreTable);
            // Order matters: the snapshot must be written before the rename, and the rename must
            // happen before the query below, which reads the data table and not the snapshot.
            replaceTableForType(deviceId, type);
            /*
             * check if there are any new backupped data , og: data-success
             */
            String data = null;
            String backup_TypeCount = null;
            String backup_typeSize = null;
            String mediaId = null;
            int oldbTypeCount = 0;
            int oldTypeSize = 0;

            switch (type) {
            case 1:
                backup_TypeCount = "musicCount";
                backup_typeSize = "musicSize";
                data = "music";
                break;
            case 2:
                backup_TypeCount = "videoCount";
                backup_typeSize = "videoSize";
                data = "video";
                break;
            case 3:
                backup_TypeCount = "photoCount";
                backup_typeSize = "photoSize";
                data = "photo";
                break;
            default:
                break;
            }
            int allSize = 0;
            int size = 0;
            tempId = new StringBuffer();
            // For this type, the per-device file holds three values from the last refresh. The id
            // list is stored under music, video or photo, the cumulative count under musicCount
            // and its siblings, and the total size under musicSize and its siblings. All three
            // feed the counting loop below.
            SyncDataHelper.preferences = AppConstant.getApplicationContext()
                    .getSharedPreferences(
                            "backup_new_data_count_" + deviceId, Context.MODE_PRIVATE);
            mediaId = preferences.getString(data, null);
            oldbTypeCount = preferences.getInt(backup_TypeCount, 0);

            Log.d("SyncDataHelper",
                    "SyncDataHelper ,checkNewDataCounts(): find new data for mediaId =  "
                    + mediaId + " , oldbCounts : " + oldbTypeCount);

            oldTypeSize = preferences.getInt(backup_typeSize, 0);

            Log.d("SyncDataHelper",
                    "SyncDataHelper ,checkNewDataCounts(): find new data for oldAllSize =  "
                    + oldTypeSize);

            // New rows are data-table rows whose _data path appears nowhere in the success table,
            // so matching is by path, not by _id.
            String QUERY_NEW = "SELECT * FROM " + quoteIdentifier(dataTable)
                    + " WHERE _data NOT IN (SELECT _data FROM " + quoteIdentifier(successTable)
                    + ")";
            Cursor cursor = db.rawQuery(QUERY_NEW, null);
            if (cursor != null && cursor.getCount() > 0) {
                typeCount = cursor.getCount();
                Log.d(TAG, "SyncDataHelper ,checkNewDatas(): find new data for " + dataTable
                        + " count : " + cursor.getCount());
                idCol = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                sizeCol = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
                array = new JSONArray();
                items = new JSONObject();
                // Unlike countNewData, the running count here starts from the stored cumulative
                // count, while the running size starts at 0.
                backup_typeCount = oldbTypeCount;

                while (cursor.moveToNext()) {
                    json = new JSONObject();
                    _id = cursor.getInt(idCol);
                    _size = cursor.getInt(sizeCol);
                    size = _size;

                    Log.d(TAG, "SyncDataHelper ,checkNewDatas(): find new data for "
                            + dataTable
                            + " count : " + cursor.getCount() + " _id = " + _id);

                    String id = String.valueOf(_id) + ",";
                    Log.d(TAG, "SyncDataHelper ,checkNewDataCounts(): find new data for id =  "
                            + id);
                    // Each id is checked as the id followed by a comma against the stored list.
                    // Trace with stored list 5,7, count 2, size 300, and new rows 5 (size 100), 7
                    // (size 100) and 9 (size 50). Rows 5 and 7 are known and set the count to 2
                    // and the size to 300. Row 9 is new and gives count 3 and size 350. With no
                    // stored list, the size simply sums the row sizes and the count equals the
                    // number of new rows.
                    if (mediaId != null) {
                        if (!mediaId.contains(id)) {
                            backup_typeCount += 1;
                            allSize += size;
                            Log.d(TAG,
                                    "SyncDataHelper ,checkNewDataCounts(): find new data for !mediaId.contains(id)  allSize =  "
                                            + allSize);
                        } else {
                            backup_typeCount = (oldbTypeCount != 0) ? oldbTypeCount
                                    : typeCount;
                            allSize = (oldTypeSize != 0) ? oldTypeSize
                                    : (allSize += size);
                            Log.d(TAG, "SyncDataHelper ,checkNewDataCounts(): find new data for baohan id ");
                        }
                    } else {
                        allSize += size;
                        Log.d(TAG, "SyncDataHelper ,checkNewDataCounts(): find new data for allSize =  "
                                + allSize);
                        backup_typeCount = typeCount;
                    }

                    Log.d(TAG, "backupCount : " + backup_typeCount + " , "
                            + "allSize : " + allSize + " , " + "typeCount : "
                            + typeCount);

                    tempId.append(_id);
                    tempId.append(",");

                    // On this path the id is stored as a string with a trailing comma, such as 12,
                    // (with the comma). The fallback branch below stores a plain integer instead.
                    json.put("id", id);
                    array.put(json);
                }
                // counts is the number of new rows, the same figure held in typeCount.
                items.put("counts", cursor.getCount());
                items.put("datas", array);
                cursor.close();
            } else {

                Log.d(TAG, "SyncDataHelper ,checkNewDatas(): not find new data");
                String QUERY = "SELECT * FROM " + quoteIdentifier(successTable);
                Cursor successCursor = db.rawQuery(QUERY, null);
                // Fallback used only when nothing is new and the success table is empty, meaning
                // nothing has been recorded as backed up yet. The snapshot table is then listed
                // instead of the data table.
                if (successCursor == null || successCursor.getCount() == 0) {
                    if (checkTableExist(mediaStoreTable)) {

                        String QUERY1 = "SELECT * FROM " + quoteIdentifier(mediaStoreTable);
                        Cursor mediaStoreCursor = db.rawQuery(QUERY1, null);
                        if (mediaStoreCursor != null && mediaStoreCursor.getCount() > 0) {
                            idCol = mediaStoreCursor
                                    .getColumnIndex(MediaStore.MediaColumns._ID);
                            sizeCol = mediaStoreCursor
                                    .getColumnIndex(MediaStore.MediaColumns.SIZE);
                            array2 = new JSONArray();
                            items = new JSONObject();
                            // Both running values start from the stored ones here. typeCount is
                            // not set on this path, so insertSharedNewDataCount below stores 0 for
                            // both counts while still storing the id list and the size.
                            backup_typeCount = oldbTypeCount;
                            allSize = oldTypeSize;

                            while (mediaStoreCursor.moveToNext()) {
                                json = new JSONObject();
                                _id = mediaStoreCursor.getInt(idCol);
                                _size = mediaStoreCursor.getInt(sizeCol);
                                size = _size;
                                String idCu = String.valueOf(_id) + ",";
                                Log.d(TAG,
                                        "SyncDataHelper ,checkNewDataCounts(): find new data for true idCu : "
                                                + _id + " ,size : " + _size);

                                Log.d(TAG,
                                        "SyncDataHelper ,checkNewDataCounts(): find new data for id =  "
                                                + idCu);
                                if (mediaId != null) {
                                    if (!mediaId.contains(idCu)) {
                                        backup_typeCount += 1;
                                        allSize += size;
                                        Log.d("SyncDataHelper",
                                                "SyncDataHelper ,checkNewDataCounts(): find new data for !mediaId.contains(id)  allSize =  "
                                                        + allSize);
                                    } else {
                                        // A known id sets the count back to the stored count, or
                                        // to 0 when none is stored. countNewData uses the row
                                        // count at this point instead.
                                        backup_typeCount = (oldbTypeCount != 0) ? oldbTypeCount
                                                : 0;
                                        allSize = (oldTypeSize != 0) ? oldTypeSize
                                                : (allSize += size);
                                        Log.d(TAG,
                                                "SyncDataHelper ,checkNewDataCounts(): find new data for baohan id ");
                                    }
                                } else {
                                    allSize += size;
                                    Log.d(TAG,
                                            "SyncDataHelper ,checkNewDataCounts(): find new data for allSize =  "
                                                    + allSize);
                                    backup_typeCount = 0;
                                }

                                Log.d(TAG, "backupCount : " + backup_typeCount
                                        + " , " + "allSize : " + allSize + " , "
                                        + "typeCount : " + typeCount);
                                tempId.append(_id);
                                tempId.append(",");
                                json.put("id", _id);
                                array2.put(json);
                            }
                            items.put("counts", mediaStoreCursor.getCount());
                            items.put("datas", array2);
                            mediaStoreCursor.close();
                        } else {

                            items = new JSONObject();
                            items.put("counts", 0);
                        }
                    } else {

                        items = new JSONObject();
                        items.put("counts", 0);
                    }
                    successCursor.close();
                } else {

                    // The success table has rows and no data-table row is missing from it, so
                    // everything is treated as backed up.
                    items = new JSONObject();
                    items.put("counts", 0);
                }
            }

            // The cumulative count is stored only when some new row was found; otherwise 0 is
            // stored in its place.
            insertSharedNewDataCount(deviceId, type, typeCount,
                    (typeCount != 0) ? backup_typeCount : 0,
                    tempId.toString(), allSize);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return items;
    }

    /**
     * Reads one stored count without scanning any table. Mode 1 returns the per-type new count,
     * saved with the type number as its key. Mode 2 returns the cumulative count stored under
     * musicCount, videoCount or photoCount. Any other mode, or a null deviceId, returns 0.
     */
    public int getNewDataCount(String deviceId, int type,
            String updateOruploadData) {
        int typeCount = 0;

        if (deviceId != null) {
            try {
                String dataId = "backup_new_data_count_" + deviceId;
                String filePath = AppConstant.getContext().getFilesDir()
                        .getParentFile().getAbsolutePath()
                        + "/shared_prefs/" + dataId + ".xml";
                File file = new File(filePath);
                // When the per-device preferences file does not exist yet, every type is refreshed
                // once with countNewData, so the keys read below have values. The path is built as
                // shared_prefs beside the app's files directory, where Android keeps preference
                // files.
                if (!file.exists()) {
                    int[] typeArray = {1, 2, 3};
                    for (int mType : typeArray) {
                        countNewData(deviceId, mType);
                    }
                }
                String countKey = null;
                switch (type) {
                case 1:
                    countKey = "musicCount";
                    break;
                case 2:
                    countKey = "videoCount";
                    break;
                case 3:
                    countKey = "photoCount";
                    break;
                default:
                    break;
                }
                if ("1".equals(updateOruploadData)) {
                    SyncDataHelper.preferences = AppConstant
                            .getApplicationContext()
                            .getSharedPreferences(dataId, Context.MODE_PRIVATE);
                    typeCount = preferences.getInt(String.valueOf(type), 0);
                } else if ("2".equals(updateOruploadData)) {
                    SyncDataHelper.preferences = AppConstant
                            .getApplicationContext()
                            .getSharedPreferences(dataId, Context.MODE_PRIVATE);
                    typeCount = preferences.getInt(countKey, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return typeCount;
    }

    /**
     * Builds an object whose list array holds a type and counts pair for each auto-synced type,
     * with counts taken from getNewDataCount in the given mode. With no type enabled, the object
     * stays empty.
     */
    public synchronized JSONObject getNewDataCounts(String deviceId,
            String updateOruploadData) {
        int[] types = {1, 2, 3};
        JSONObject items = null;
        int typeCount = 0;
        boolean isSync = false;
        JSONArray array = null;

        try {
            items = new JSONObject();
            array = new JSONArray();

            int length = types.length;
            int type;
            for (int i = 0; i < length; i++) {
                type = types[i];

                switch (type) {
                case 1:
                    isSync = SyncSettings.getInstance().isAutoSyncAudio();
                    break;
                case 3:
                    isSync = SyncSettings.getInstance().isAutoSyncPhoto();
                    break;
                case 2:
                    isSync = SyncSettings.getInstance().isAutoSyncVideo();
                    break;
                default:
                    isSync = false;
                    break;
                }
                JSONObject datas = new JSONObject();
                if (isSync) {
                    typeCount = getNewDataCount(deviceId, type,
                            updateOruploadData);

                    datas.put("type", type);
                    datas.put("counts", typeCount);
                    array.put(datas);
                    items.put("list", array);
                }
            }
            Log.d(TAG,
                    "SyncDataHelper ,checkNewDataCounts(): check new data count : "
                            + items.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return items;
    }

    /*
     * countNewData
     */
    public synchronized int countNewData(String deviceId, int type) {
        // Refreshes the tables for one type and returns the number of data-table rows not yet in
        // the success table. It stores that number, the id list, a cumulative count and a total
        // size through insertSharedNewDataCount. When nothing is new and nothing has been backed
        // up yet, it counts the snapshot table instead. Any exception returns 0 and skips the
        // store.
        int typeCount = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            TableNames tableNames = new TableNames();
            chooseTableByType(deviceId, type, tableNames);
            String backup_TypeCount = null;
            String backup_typeSize = null;
            String data = null;
            switch (type) {
            case 1:
                backup_TypeCount = "musicCount";
                backup_typeSize = "musicSize";
                data = "music";
                break;
            case 2:
                backup_TypeCount = "videoCount";
                backup_typeSize = "videoSize";
                data = "video";
                break;
            case 3:
                backup_TypeCount = "photoCount";
                backup_typeSize = "photoSize";
                data = "photo";
                break;
            default:
                break;
            }

            String mediaStoreTable = tableNames.mediaStoreTable;
            String dataTable = tableNames.dataTable;
            String successTable = tableNames.successTable;

            if (!checkTableExist(successTable)) {
                createUniqueTable(successTable);
            }

            createTableIfAbsent(dataTable);

            /*
             * check if there are any new exported data from mediastore
             */
            exportMediaStore(type, mediaStoreTable);
            // Snapshot first, rename second: the query below reads the data table, so it sees the
            // files MediaStore listed in this refresh.
            replaceTableForType(deviceId, type);
            /*
             * check if there are any new backupped data , og: data-success
             */

            int backup_typeCount = 0;
            int oldbTypeCount = 0;
            int allSize = 0;
            int oldTypeSize = 0;
            int idCol, sizeCol, _id, _size;
            StringBuffer tempId = new StringBuffer();
            int size = 0;

            String mediaId = null;
            SyncDataHelper.preferences = AppConstant.getApplicationContext()
                    .getSharedPreferences(
                            "backup_new_data_count_" + deviceId,
                            Context.MODE_PRIVATE);
            mediaId = preferences.getString(data, null);
            oldbTypeCount = preferences.getInt(backup_TypeCount, 0);

            Log.d("SyncDataHelper",
                    "SyncDataHelper ,checkNewDataCounts(): find new data for mediaId =  "
                    + mediaId + " , oldbCounts : " + oldbTypeCount);

            oldTypeSize = preferences.getInt(backup_typeSize, 0);

            Log.d("SyncDataHelper",
                    "SyncDataHelper ,checkNewDataCounts(): find new data for oldAllSize =  "
                    + oldTypeSize);

            String QUERY = "SELECT * FROM " + quoteIdentifier(dataTable)
                    + " WHERE _data NOT IN (SELECT _data FROM " + quoteIdentifier(successTable)
                    + ")";
            Cursor cursor = db.rawQuery(QUERY, null);
            if (cursor != null && cursor.getCount() > 0) {

                Log.d(TAG, "SyncDataHelper ,checkNewDataCounts(): find new data for "
                        + dataTable + " count : " + cursor.getCount());

                typeCount = cursor.getCount();
                db.beginTransaction();
                idCol = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
                sizeCol = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
                backup_typeCount = 0;
                // Here the running size starts from the stored size, while the running count
                // starts at 0, the opposite of getNewDataContext.
                allSize = oldTypeSize;
                while (cursor.moveToNext()) {
                    _id = cursor.getInt(idCol);
                    _size = cursor.getInt(sizeCol);

                    size = _size;
                    Log.d(TAG,
                            "SyncDataHelper ,checkNewDataCounts(): find new data for true idCol : "
                                    + _id + " , size : " + _size);
                    String id = String.valueOf(_id) + ",";
                    Log.d(TAG, "SyncDataHelper ,checkNewDataCounts(): find new data for id =  "
                            + id);
                    // Trace with stored list 5,7, count 2, size 300, and new rows 5 (size 100), 7
                    // (size 100) and 9 (size 50). Row 5 is known, so the count becomes 2 and the
                    // size stays 300; row 7 does the same. Row 9 is new, giving count 3 and size
                    // 350. Without a stored list, the sizes 100, 100 and 50 are added onto the
                    // stored size, and the count equals typeCount, 3.
                    if (mediaId != null) {
                        if (!mediaId.contains(id)) {
                            backup_typeCount += 1;
                            allSize += size;
                            Log.d(TAG,
                                    "SyncDataHelper ,checkNewDataCounts(): find new data for !mediaId.contains(id)  allSize =  "
                                            + allSize);
                        } else {
                            backup_typeCount = (oldbTypeCount != 0) ? oldbTypeCount
                                    : typeCount;
                            allSize = (oldTypeSize != 0) ? oldTypeSize
                                    : (allSize += size);
                            Log.d(TAG, "SyncDataHelper ,checkNewDataCounts(): find new data for baohan id ");
                        }
                    } else {
                        allSize += size;
                        Log.d(TAG, "SyncDataHelper ,checkNewDataCounts(): find new data for allSize =  "
                                + allSize);
                        backup_typeCount = typeCount;
                    }

                    Log.d(TAG, "backupCount : " + backup_typeCount + " , "
                            + "allSize : " + allSize + " , " + "typeCount : "
                            + typeCount);
                    tempId.append(_id);
                    tempId.append(",");
                }

                cursor.close();
                db.setTransactionSuccessful();
                db.endTransaction();
            } else {

                String QUERY2 = "SELECT * FROM " + quoteIdentifier(successTable);
                Cursor successCursor = db.rawQuery(QUERY2, null);
                if (successCursor == null || successCursor.getCount() == 0) {
                    Cursor mediaStoreCursor;
                    // The assignment inside the condition runs only when the snapshot table
                    // exists. typeCount then becomes the snapshot row count, so a device with no
                    // backups yet reports its whole snapshot.
                    if (checkTableExist(mediaStoreTable)
                            && (mediaStoreCursor = db.rawQuery(
                                    "SELECT * FROM " + quoteIdentifier(mediaStoreTable), null)) != null) {
                        typeCount = mediaStoreCursor.getCount();
                        db.beginTransaction();
                        idCol = mediaStoreCursor
                                .getColumnIndex(MediaStore.MediaColumns._ID);
                        sizeCol = mediaStoreCursor
                                .getColumnIndex(MediaStore.MediaColumns.SIZE);
                        allSize = oldTypeSize;
                        backup_typeCount = oldbTypeCount;
                        while (mediaStoreCursor.moveToNext()) {
                            _id = mediaStoreCursor.getInt(idCol);
                            _size = mediaStoreCursor.getInt(sizeCol);

                            size = _size;
                            String idCu = String.valueOf(_id) + ",";
                            Log.d(TAG,
                                    "SyncDataHelper ,checkNewDataCounts(): find new data for true idCu : "
                                            + _id + " ,size : " + _size);

                            Log.d(TAG,
                                    "SyncDataHelper ,checkNewDataCounts(): find new data for id =  "
                                            + idCu);
                            if (mediaId != null) {
                                if (!mediaId.contains(idCu)) {
                                    backup_typeCount += 1;
                                    allSize += size;
                                    Log.d("SyncDataHelper",
                                            "SyncDataHelper ,checkNewDataCounts(): find new data for !mediaId.contains(id)  allSize =  "
                                                    + allSize);
                                } else {
                                    backup_typeCount = (oldbTypeCount != 0) ? oldbTypeCount
                                            : typeCount;
                                    allSize = (oldTypeSize != 0) ? oldTypeSize
                                            : (allSize += size);
                                    Log.d(TAG,
                                            "SyncDataHelper ,checkNewDataCounts(): find new data for baohan id ");
                                }
                            } else {
                                allSize += size;
                                Log.d(TAG,
                                        "SyncDataHelper ,checkNewDataCounts(): find new data for allSize =  "
                                                + allSize);
                                backup_typeCount = typeCount;
                            }

                            Log.d(TAG, "backupCount : " + backup_typeCount
                                    + " , " + "allSize : " + allSize + " , "
                                    + "typeCount : " + typeCount);
                            tempId.append(_id);
                            tempId.append(",");
                        }
                        mediaStoreCursor.close();
                        db.setTransactionSuccessful();
                        db.endTransaction();

                    } else {
                        // No snapshot table exists, so there is nothing to count and both count
                        // and size are cleared.
                        typeCount = 0;
                        allSize = 0;
                    }
                    successCursor.close();
                } else {

                    // The success table has rows and no data-table row is missing from it, so all
                    // files count as backed up. Every value stored below is 0, and the id list is
                    // empty.
                    typeCount = 0;
                    backup_typeCount = 0;
                    allSize = 0;
                }
            }
            insertSharedNewDataCount(deviceId, type, typeCount,
                    (typeCount != 0) ? backup_typeCount : 0,
                    tempId.toString(), allSize);
        } catch (Exception e) {
            e.printStackTrace();
            typeCount = 0;
        }
        return typeCount;
    }

    /*
     * update new data shared
     */
    private void insertSharedNewDataCount(String deviceId, int type,
            int typeCount, int backup_typeCount, String tempId, int allSize) {
        // Writes four keys for the type. The type number gets typeCount; music, video or photo
        // gets the comma-joined id list; and the Count and Size keys get backup_typeCount and
        // allSize. Each key is committed on its own, so the writes land one at a time rather than
        // as one change.
        Log.d(TAG, "SyncDataHelper ,insertSharedNewDataCount(): type :  " + type
                + ", typeCount : " + typeCount + " ,backupCount : "
                + backup_typeCount + " , mediaId : " + tempId + " , allSize : "
                + allSize);
        /*
         * insert data counts shared
         */
        if (deviceId != null) {

            try {
                String backup_TypeCount = null;
                String backup_typeSize = null;
                String data = null;
                switch (type) {
                case 1:
                    backup_TypeCount = "musicCount";
                    backup_typeSize = "musicSize";
                    data = "music";
                    break;
                case 2:
                    backup_TypeCount = "videoCount";
                    backup_typeSize = "videoSize";
                    data = "video";
                    break;
                case 3:
                    backup_TypeCount = "photoCount";
                    backup_typeSize = "photoSize";
                    data = "photo";
                    break;
                default:
                    break;
                }
                SyncDataHelper.preferences = AppConstant
                        .getApplicationContext().getSharedPreferences(
                                "backup_new_data_count_" + deviceId,
                                Context.MODE_PRIVATE);
                SyncDataHelper.preferences.edit()
                        .putInt(String.valueOf(type), typeCount).commit();
                SyncDataHelper.preferences.edit().putString(data, tempId)
                        .commit();
                SyncDataHelper.preferences.edit()
                        .putInt(backup_typeSize, allSize).commit();
                SyncDataHelper.preferences.edit()
                        .putInt(backup_TypeCount, backup_typeCount).commit();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /*
     * update new data shared
     */
    public void updateSharedNewData(String deviceId, int type, int typeCount,
            String idStr) {
        // Takes typeCount items off the stored per-type new count, and removes one id string from
        // the stored id list. It is meant for use after part of the new files has been handled.
        Log.d(TAG, "SyncDataHelper ,updateSharedNewData(): type :  " + type
                + ", typeCount : " + typeCount + " , mediaId : " + idStr);
        /*
         * insert data counts shared
         */
        if (deviceId != null) {

            try {
                SyncDataHelper.preferences = AppConstant
                        .getApplicationContext().getSharedPreferences(
                                "backup_new_data_count_" + deviceId,
                                Context.MODE_PRIVATE);
                int oldTypeCount = preferences.getInt(String.valueOf(type), 0);
                Log.d(TAG, "SyncDataHelper ,updateSharedNewData(): oldTypeCount :  "
                        + oldTypeCount);
                // Never stores a negative count: a stored 5 minus 2 gives 3, while a stored 2
                // minus 5 gives 0.
                if (oldTypeCount > typeCount) {
                    int newTypeCount = oldTypeCount - typeCount;
                    Log.d(TAG, "SyncDataHelper ,updateSharedNewData(): newTypeCount :  "
                            + newTypeCount);
                    SyncDataHelper.preferences
                            .edit()
                            .putInt(String.valueOf(type), newTypeCount)
                            .commit();
                } else {
                    SyncDataHelper.preferences.edit()
                            .putInt(String.valueOf(type), 0).commit();
                }

                String data = null;
                if (type == 3) {
                    data = "photo";
                } else if (type == 2) {
                    data = "video";
                } else if (type == 1) {
                    data = "music";
                }
                String oldMediaId = preferences.getString(data, null);
                Log.d(TAG, "SyncDataHelper ,updateSharedNewData(): oldMediaId :  " + oldMediaId);

                if (oldMediaId != null) {
                    // replaceFirst treats idStr as a regular expression and removes only its first
                    // match. With the list 5,7,9, and idStr 7, (with the comma), the stored list
                    // becomes 5,9, (with the comma). Nothing is stored when no list exists.
                    String newMediaId = oldMediaId.replaceFirst(idStr, "");

                    Log.d(TAG, "SyncDataHelper ,updateSharedNewData(): newMediaId :  "
                            + newMediaId);
                    SyncDataHelper.preferences.edit().putString(data, newMediaId)
                            .commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Marks every current file as backed up for the auto-synced types, by copying all data-table
     * rows into the success table. A device seen for the first time first has its data table
     * created and filled from MediaStore, so there is something to copy.
     */
    public synchronized void insertAllData(String deviceId) {
        if (deviceId != null) {
            Log.d(TAG, "SyncDataHelper ,insertAllData(): deviceId : " + deviceId);
            /*
             * insert all data using SQLite interface
             */
            try {
                SQLiteDatabase db = this.getWritableDatabase();

                int[] types = {1, 2, 3};
                TableNames tableNames = new TableNames();
                for (int type : types) {
                    // One TableNames object is reused; chooseTableByType overwrites all three
                    // fields for each of types 1, 2 and 3.
                    chooseTableByType(deviceId, type, tableNames);
                    /*
                     * create or replace tables first time
                     */
                    if (!checkTableExist(tableNames.dataTable)) {
                        createTableIfAbsent(tableNames.dataTable);
                        exportMediaStore(type, tableNames.mediaStoreTable);
                        replaceTableForType(deviceId, type);
                    }

                    boolean isSync = false;
                    switch (type) {
                    case 1:
                        isSync = SyncSettings.getInstance().isAutoSyncAudio();
                        break;
                    case 3:
                        isSync = SyncSettings.getInstance().isAutoSyncPhoto();
                        break;
                    case 2:
                        isSync = SyncSettings.getInstance().isAutoSyncVideo();
                        break;
                    default:
                        break;
                    }
                    // Types with auto-sync off still get their data table on first use, but
                    // nothing is copied for them.
                    if (isSync) {
                        String QUERY_DATA = "SELECT * FROM "
                                + quoteIdentifier(tableNames.dataTable);
                        Cursor cursor = db.rawQuery(QUERY_DATA, null);
                        // A success table made here has no UNIQUE constraint and accepts repeated
                        // ids. One made earlier by countNewData or getNewDataContext refuses ids
                        // it already holds, with insert returning -1.
                        createTableIfAbsent(tableNames.successTable);
                        Log.d(TAG, "SyncDataHelper ,insertAllData(): count : "
                                + cursor.getCount());
                        if (cursor != null && cursor.getCount() > 0) {
                            db.beginTransaction();

                            int idCol = cursor
                                    .getColumnIndex(MediaStore.MediaColumns._ID);
                            int dataCol = cursor
                                    .getColumnIndex(MediaStore.MediaColumns.DATA);

                            int sizeCol = cursor
                                    .getColumnIndex(MediaStore.MediaColumns.SIZE);

                            while (cursor.moveToNext()) {
                                int _id = cursor.getInt(idCol);
                                String _data = cursor.getString(dataCol);
                                int _size = cursor.getInt(sizeCol);

                                ContentValues values = new ContentValues();
                                values.put(MediaStore.MediaColumns._ID, _id);
                                values.put(MediaStore.MediaColumns.DATA, _data);
                                values.put(MediaStore.MediaColumns.SIZE, _size);
                                db.insert(quoteIdentifier(tableNames.successTable), null, values);

                            }
                            cursor.close();
                            db.setTransactionSuccessful();
                            db.endTransaction();
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks the listed files as backed up. dataId is a comma-separated list of _id values, and
     * each one found in the data table is copied into the success table in its own transaction.
     */
    public synchronized void insertPartData(String deviceId, int type,
            String dataId) {
        if (deviceId != null) {
            Log.d(TAG, "SyncDataHelper ,insertPartData(): deviceId : " + deviceId);

            /*
             * insert part data using SQLite interface
             */
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                TableNames tableNames = new TableNames();
                chooseTableByType(deviceId, type, tableNames);
                int commaIndex = dataId.indexOf(",");
                Log.d(TAG, "dataId : " + dataId);
                // A string without any comma, such as a single 12, is ignored; 12 followed by a
                // comma, or 12,15, is processed.
                if (commaIndex != -1) {
                    // split drops trailing empty strings, so 12,15, (with a trailing comma) yields
                    // 12 and 15. An id that is not in the data table copies nothing.
                    String[] id = dataId.split(",");

                    for (String rId : id) {
                        String QUERY_DATA = "SELECT * FROM "
                                + quoteIdentifier(tableNames.dataTable) + " where _id=?";
                        Cursor cursor = db.rawQuery(QUERY_DATA, new String[] {rId});

                        createTableIfAbsent(tableNames.successTable);

                        if (cursor != null && cursor.getCount() > 0) {
                            db.beginTransaction();

                            int idCol = cursor
                                    .getColumnIndex(MediaStore.MediaColumns._ID);
                            int dataCol = cursor
                                    .getColumnIndex(MediaStore.MediaColumns.DATA);

                            int sizeCol = cursor
                                    .getColumnIndex(MediaStore.MediaColumns.SIZE);

                            while (cursor.moveToNext()) {
                                int _id = cursor.getInt(idCol);
                                String _data = cursor.getString(dataCol);
                                int _size = cursor.getInt(sizeCol);

                                ContentValues values = new ContentValues();
                                values.put(MediaStore.MediaColumns._ID, _id);
                                values.put(MediaStore.MediaColumns.DATA, _data);
                                values.put(MediaStore.MediaColumns.SIZE, _size);
                                db.insert(quoteIdentifier(tableNames.successTable), null, values);
                            }
                            cursor.close();
                            db.setTransactionSuccessful();
                            db.endTransaction();

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /*
     * replace data table from mediastore table
     */
    public synchronized void replaceAllTables(String deviceId) {
        // Renames each type's snapshot over its data table for this device. Types without a
        // snapshot keep their data table.
        try {
            int[] types = {1, 2, 3};
            TableNames tableNames = new TableNames();
            for (int type : types) {
                chooseTableByType(deviceId, type, tableNames);
                replaceOldTable(tableNames.mediaStoreTable, tableNames.dataTable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*
     * replace data table from mediastore table as type
     */
    public synchronized void replaceTableForType(String deviceId, int type) {
        // Called by every refresh right after exportMediaStore. A missing snapshot leaves the data
        // table untouched, and any exception is only printed.
        try {
            TableNames tableNames = new TableNames();
            chooseTableByType(deviceId, type, tableNames);
            replaceOldTable(tableNames.mediaStoreTable, tableNames.dataTable);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Drops all three success tables for the device, so the next refresh treats every file in the
     * data tables as not yet backed up.
     */
    public void dropSuccessTables(String deviceId) {
        if (deviceId != null) {
            try {
                int[] typeArray = {1, 2, 3};
                TableNames tableNames = new TableNames();
                for (int type : typeArray) {
                    chooseTableByType(deviceId, type, tableNames);
                    dropTableByName(tableNames.successTable);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * For each auto-synced type, removes the stored id list and sets the per-type new count to 0.
     * Cumulative counts and sizes are left alone.
     */
    public void clearSharedNewData(String deviceId) {
        Log.d(TAG, "SyncDataHelper ,clearSharedNewData()");
        if (deviceId != null) {
            try {
                SyncDataHelper.preferences = AppConstant
                        .getApplicationContext().getSharedPreferences(
                                "backup_new_data_count_" + deviceId,
                                Context.MODE_PRIVATE);
                int[] types = {1, 2, 3};
                for (int type : types) {
                    boolean isSync = false;

                    String data = null;
                    switch (type) {
                    case 1:
                        isSync = SyncSettings.getInstance().isAutoSyncAudio();
                        data = "music";

                        break;
                    case 3:
                        isSync = SyncSettings.getInstance().isAutoSyncPhoto();
                        data = "photo";
                        break;
                    case 2:
                        isSync = SyncSettings.getInstance().isAutoSyncVideo();
                        data = "video";

                        break;
                    default:
                        break;
                    }
                    if (isSync) {
                        // Putting a null string through SharedPreferences.Editor removes the key,
                        // so the next refresh sees no stored list.
                        SyncDataHelper.preferences.edit().putString(data, null)
                                .commit();
                        SyncDataHelper.preferences.edit()
                                .putInt(String.valueOf(type), 0).commit();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Sets completedSize to 0 but leaves completedTaskId, so updateSharedCompletedSize still skips
     * a repeat of the last task id.
     */
    public void clearSharedCompletedSize(String deviceId) {
        // will clear completed size
        Log.d(TAG, "SyncDataHelper ,clearSharedCompleteSize()");
        if (deviceId != null) {
            try {
                SyncDataHelper.preferences = AppConstant
                        .getApplicationContext().getSharedPreferences(
                                "backup_new_data_count_" + deviceId,
                                Context.MODE_PRIVATE);
                SyncDataHelper.preferences.edit()
                        .putInt("completedSize", 0).commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void resetSharedCompletedData(String deviceId) {
        // clears completed size, completed task id and the synced type sizes
        String typeSize = null;
        Log.d(TAG, "SyncDataHelper ,clearSharedCompletedSize()");
        if (deviceId != null) {
            try {
                SyncDataHelper.preferences = AppConstant
                        .getApplicationContext().getSharedPreferences(
                                "backup_new_data_count_" + deviceId,
                                Context.MODE_PRIVATE);
                SyncDataHelper.preferences.edit()
                        .putInt("completedSize", 0).commit();
                // Removing completedTaskId lets the next updateSharedCompletedSize store a size
                // whatever its taskId.
                SyncDataHelper.preferences.edit()
                        .putString("completedTaskId", null).commit();
                // Only the size keys of auto-synced types are cleared; the count keys and id lists
                // stay.
                int[] types = {1, 2, 3};
                for (int type : types) {
                    boolean isSync = false;
                    switch (type) {
                    case 1:
                        isSync = SyncSettings.getInstance().isAutoSyncAudio();
                        typeSize = "musicSize";
                        break;
                    case 2:
                        isSync = SyncSettings.getInstance().isAutoSyncVideo();
                        typeSize = "videoSize";
                        break;
                    case 3:
                        isSync = SyncSettings.getInstance().isAutoSyncPhoto();
                        typeSize = "photoSize";
                        break;
                    default:
                        break;
                    }
                    if (isSync) {
                        SyncDataHelper.preferences.edit()
                                .putInt(typeSize, 0).commit();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void updateSharedCompletedSize(String deviceId, int size,
            String taskId) {
        // stores the completed size once per task
        Log.d(TAG, "SyncDataHelper ,updateSharedCompletedSize(): completedSize :  "
                + size);
        if (deviceId != null) {
            SyncDataHelper.preferences = AppConstant
                    .getApplicationContext().getSharedPreferences(
                            "backup_new_data_count_" + deviceId,
                            Context.MODE_PRIVATE);
            // A missing completedTaskId reads as first. Example: after task A is stored, a second
            // call with A is ignored. A call with B then overwrites completedSize and records B.
            // After resetSharedCompletedData, any task is stored again.
            String complete = preferences.getString("completedTaskId", "first");
            if (complete.equals("first") || !complete.equals(taskId)) {

                try {
                    SyncDataHelper.preferences.edit()
                            .putInt("completedSize", size).commit();
                    SyncDataHelper.preferences.edit()
                            .putString("completedTaskId", taskId).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void clearSharedCompletedCounts(String deviceId) {
        // will clear completed counts
        Log.d(TAG, "SyncDataHelper ,clearSharedCompletedCounts()");
        if (deviceId != null) {
            try {
                SyncDataHelper.preferences = AppConstant
                        .getApplicationContext().getSharedPreferences(
                                "backup_new_data_count_" + deviceId,
                                Context.MODE_PRIVATE);
                // Only the cumulative Count keys of auto-synced types are zeroed; per-type new
                // counts, id lists and sizes stay.
                int[] types = {1, 2, 3};
                for (int type : types) {
                    boolean isSync = false;

                    String typeCount = null;
                    switch (type) {
                    case 1:
                        isSync = SyncSettings.getInstance().isAutoSyncAudio();
                        typeCount = "musicCount";

                        break;
                    case 3:
                        isSync = SyncSettings.getInstance().isAutoSyncPhoto();
                        typeCount = "photoCount";
                        break;
                    case 2:
                        isSync = SyncSettings.getInstance().isAutoSyncVideo();
                        typeCount = "videoCount";

                        break;
                    default:
                        break;
                    }
                    if (isSync) {
                        SyncDataHelper.preferences.edit()
                                .putInt(typeCount, 0).commit();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes the per-device preferences file straight from disk, under shared_prefs beside the
     * files directory. getNewDataCount checks that same path, so on its next call it runs a full
     * refresh of all three types.
     */
    public void deleteNewDataCountShared(String deviceId) {
        if (deviceId != null) {

            try {
                String dataId = "backup_new_data_count_" + deviceId;
                String filePath = AppConstant.getApplicationContext()
                        .getFilesDir().getParentFile().getAbsolutePath()
                        + "/shared_prefs/" + dataId + ".xml";
                File file = new File(filePath);
                if (file.exists()) {
                    Log.d(TAG, "SyncDataHelper ,deleteNewDataCountShared(): filePath : "
                            + filePath);
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares only the folder of path, up to and including its last slash, case-insensitively
     * with each entry, so an entry must end in a slash to match. Example: /sdcard/Music/a.mp3
     * matches /SDCARD/music/ but not /sdcard/, so subfolders are not included. A path without a
     * slash makes substring throw.
     */
    public boolean matchesAnyDirectory(String path, List<String> directories) {
        String pathDirectory = path.substring(0, path.lastIndexOf("/")) + "/";
        for (int i = 0; i < directories.size(); i++) {
            String directory = directories.get(i);
            if (pathDirectory.toLowerCase()
                    .equals(directory.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Case-insensitive substring test of the whole path against each entry. For example,
     * /storage/emulated/0/DCIM/Camera/x.jpg matches both dcim and Camera, wherever they occur in
     * the path. An empty list returns false.
     */
    public boolean containsAnyKeyword(String path, List<String> backup) {
        for (int i = 0; i < backup.size(); i++) {
            String directory = backup.get(i);
            if (path.toLowerCase()
                    .contains(directory.toLowerCase())) {
                return true;
            }
        }
        return false;
    }
}
