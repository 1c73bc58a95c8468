/*
 * Stores the sync service's settings as key/value rows in one SQLite table, sync_settings, reached
 * through a single shared helper instance. On first open, onCreate builds the table and seeds six
 * rows with defaults. After that, each update method rewrites the _value of one key and each query
 * method reads it back, parsing it to an int or boolean where needed. Every read and write opens
 * the database through SQLiteOpenHelper and keeps the handle in one field, which close() later
 * shuts. Errors are logged rather than thrown, so the query methods fall back to built-in
 * defaults.
 */
package com.lenovo.ms.sync.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.lenovo.ms.sync.utility.SyncConstants;

public class SettingsDatabaseHelper extends SQLiteOpenHelper{
	/**
	 * Full file path, built from SyncConstants.runtimeDir, passed to SQLiteOpenHelper as the
	 * database name.
	 */
	public static final String databasePath = SyncConstants.runtimeDir + "/com.lenovo.ms.sync.settingsdb";
	private static SettingsDatabaseHelper instance;
	/**
	 * Holds the last handle returned by getReadableDatabase or getWritableDatabase, or the one
	 * given to onCreate; close() shuts whichever was stored last.
	 */
	private SQLiteDatabase database;
	private boolean shareChanged = false;
	
	private SettingsDatabaseHelper(Context context, int version) {
		super(context, databasePath, null, version);
	}
	
	/**
	 * Builds the helper on the first call with schema version 2 and returns that same object on
	 * later calls, so the context passed to later calls is not used. SQLiteOpenHelper compares 2
	 * with the version stored in the file and runs onCreate or onUpgrade on the first open.
	 */
	public static SettingsDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new SettingsDatabaseHelper(context, 2);
		}
		return instance;
	}
	
	/**
	 * Seeds ids 0 to 5: db_version '1', is_uploading '0', net_mode '1', share_path set to
	 * SyncConstants.shareDir, and empty upload_time and account values. It writes through the
	 * database field, so that field must already hold the handle given to onCreate.
	 */
	private void insertDefaultSettings() {
		StringBuilder defaultBuilder = new StringBuilder("INSERT INTO sync_settings");
		defaultBuilder.append(" (_id,_key,_value) ");
		defaultBuilder.append("VALUES");
		defaultBuilder.append("(0,'db_version','1')");
		String sql = defaultBuilder.toString();
		database.execSQL(sql);
		
		StringBuilder uploadBuilder = new StringBuilder("INSERT INTO sync_settings");
		uploadBuilder.append(" (_id,_key,_value) ");
		uploadBuilder.append("VALUES");
		uploadBuilder.append("(1,'is_uploading','0')");
		sql = uploadBuilder.toString();
		database.execSQL(sql);
		
		StringBuilder netBuilder = new StringBuilder("INSERT INTO sync_settings");
		netBuilder.append(" (_id,_key,_value) ");
		netBuilder.append("VALUES");
		netBuilder.append("(2,'net_mode','1')");
		sql = netBuilder.toString();
		database.execSQL(sql);
		
		StringBuilder pathBuilder = new StringBuilder("INSERT INTO sync_settings");
		pathBuilder.append(" (_id,_key,_value) ");
		pathBuilder.append("VALUES");
		pathBuilder.append("(3,'share_path','");
		pathBuilder.append(SyncConstants.shareDir);
		pathBuilder.append("'");
		pathBuilder.append(")");
		sql = pathBuilder.toString();
		database.execSQL(sql);
		
		StringBuilder timeBuilder = new StringBuilder("INSERT INTO sync_settings");
		timeBuilder.append(" (_id,_key,_value) ");
		timeBuilder.append("VALUES");
		timeBuilder.append("(4,'upload_time','')");
		sql = timeBuilder.toString();
		database.execSQL(sql);
		
		StringBuilder accountBuilder = new StringBuilder("INSERT INTO sync_settings");
		accountBuilder.append(" (_id,_key,_value) ");
		accountBuilder.append("VALUES");
		accountBuilder.append("(5,'lenovo_account','')");
		sql = accountBuilder.toString();
		database.execSQL(sql);
	}

	/**
	 * Reads the db_version row and parses it as an int. It returns 1 when the row is missing, the
	 * value is not a number, or opening fails. Because _key has no unique constraint, only the
	 * first matching row is read.
	 */
	public synchronized int queryDbVersion() {
		int version = 1;
		Cursor cursor = null;
		try {
			database = getReadableDatabase();
			cursor = database.query("sync_settings", new String[]{"_key","_value"}, "_key = ? ", new String[]{"db_version"}, null, null, null);
			if (null != cursor&&cursor.getCount() > 0) {
				cursor.moveToFirst();
				version = Integer.parseInt(cursor.getString(cursor.getColumnIndex("_value")));
				Log.d("MediaSyncService", "queryVersion is " + version);
			}			
		} catch (Exception e) {
			Log.i("MediaSyncService", "settings db queryVersion " + e.getMessage());
		}finally{
			if(cursor != null) cursor.close();
		}
		return version;
	}
	
	/**
	 * Replaces db_version with the decimal text of version, so 3 becomes '3', which queryDbVersion
	 * parses back. A failure is only logged.
	 */
	public synchronized void updateDbVersion(int version) {
		try {
			database = getWritableDatabase();
			String sql = "UPDATE sync_settings set _value = '" + String.valueOf(version)
					+ "' where _key = 'db_version'";
			database.execSQL(sql);			
		} catch (Exception e) {
			Log.i("MediaSyncService", "settingsdb updateDbVersion " + e.getMessage());
		}
	}

	/**
	 * The path is bound as a parameter, so quotes in it need no escaping. Every row keyed
	 * share_path is updated.
	 */
	public synchronized void updateSharePath(String path) {
		try {
			database = getWritableDatabase();
			String sql = "UPDATE sync_settings set _value = ?"
					+ " where _key = 'share_path'";
			database.execSQL(sql, new Object[]{path});			
		} catch (Exception e) {
			Log.i("MediaSyncService", "settingsdb updateSharePath " + e.getMessage());
		}
	}
	
	/**
	 * Marks that a file under the share path changed since the scan.
	 */
	public synchronized void setShareChanged(boolean changed) {
		shareChanged = changed;
	}

	/**
	 * Stores the text form of the flag, "true" or "false", which queryUploadStatus reads back with
	 * Boolean.parseBoolean.
	 */
	public synchronized void updateUploadStatus(boolean uploadStatus) {
		try {
			database = getWritableDatabase();
			String sql = "UPDATE sync_settings set _value = '" + String.valueOf(uploadStatus)
					+ "' where _key = 'is_uploading'";
			database.execSQL(sql);			
		} catch (Exception e) {
			Log.i("MediaSyncService", "settingsdb updateUploadStatus " + e.getMessage());
		}
	}
	
	public synchronized void updateNetMode(int netMode) {
		try {
			database = getWritableDatabase();
			String sql = "UPDATE sync_settings set _value = '" + String.valueOf(netMode)
					+ "' where _key = 'net_mode'";
			database.execSQL(sql);			
		} catch (Exception e) {
			Log.i("MediaSyncService", "settingsdb updateNetMode " + e.getMessage());
		}
	}
	
	public synchronized void updateUploadTime(String time) {
		try {
			database = getWritableDatabase();
			String sql = "UPDATE sync_settings set _value = ?"
					+ " where _key = 'upload_time'";
			database.execSQL(sql, new Object[]{time});			
		} catch (Exception e) {
			Log.i("MediaSyncService", "settingsdb updateUploadTime " + e.getMessage());
		}
	}
	
	/**
	 * Returns true only when the stored text equals "true", ignoring case. The seeded '0', a
	 * missing row, and a failed read all give false.
	 */
	public synchronized boolean queryUploadStatus() {
		boolean status = false;
		Cursor cursor = null;
		try {
			database = getReadableDatabase();
			 cursor = database.query("sync_settings", new String[]{"_key","_value"}, "_key = ? ", new String[]{"is_uploading"}, null, null, null);
			if (null != cursor&&cursor.getCount() > 0) {
				cursor.moveToFirst();
				status = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("_value")));
				Log.d("MediaSyncService", "queryUploadStatus is " + status);
			}			
		} catch (Exception e) {
			Log.i("MediaSyncService", "settings db queryUploadStatus " + e.getMessage());
		}finally{
			if(cursor != null) cursor.close();
		}
		return status;
	}
	
	/**
	 * Parses net_mode as an int. It defaults to 1, the value seeded at creation, when the row is
	 * missing or unreadable.
	 */
	public synchronized int queryNetMode() {
		int mode = 1;
		Cursor cursor = null;
		try {
			database = getReadableDatabase();
			cursor = database.query("sync_settings", new String[]{"_key","_value"}, "_key = ? ", new String[]{"net_mode"}, null, null, null);
			if (null != cursor&&cursor.getCount() > 0) {
				cursor.moveToFirst();
				mode = Integer.parseInt(cursor.getString(cursor.getColumnIndex("_value")));
				Log.d("MediaSyncService", "queryNetMode is " + mode);
			}			
		} catch (Exception e) {
			Log.i("MediaSyncService", "settings db queryUploadStatus " + e.getMessage());
		}finally{
			if(cursor != null) cursor.close();
		}
		return mode;
	}
	
	public synchronized void updateLenovoAccount(String account) {
		try {
			database = getWritableDatabase();
			String sql = "UPDATE sync_settings set _value = ?"
					+ " where _key = 'lenovo_account'";
			database.execSQL(sql, new Object[]{account});			
		} catch (Exception e) {
			Log.i("MediaSyncService", "settingsdb updateLenovoAccount " + e.getMessage());
		}
	}
	
	/**
	 * Closes only the stored handle. A later query or update obtains a handle again through
	 * SQLiteOpenHelper.
	 */
	@Override
	public synchronized void close() {
		if (null != database) {
			database.close();
		}
	}

	/**
	 * Falls back to SyncConstants.shareDir, the same value seeded at creation, when the row is
	 * missing or the query fails.
	 */
	public synchronized String querySharePath() {
		String path = SyncConstants.shareDir;
		Cursor cursor = null;
		try {
			database = getReadableDatabase();
			cursor = database.query("sync_settings", new String[]{"_key","_value"}, "_key = ? ", new String[]{"share_path"}, null, null, null);
			if (null != cursor&&cursor.getCount() > 0) {
				cursor.moveToFirst();
				path = cursor.getString(cursor.getColumnIndex("_value"));
			}			
		} catch (Exception e) {
			Log.i("MediaSyncService", "settings db querySharePath " + e.getMessage());
		}finally{
			if(cursor != null) cursor.close();
		}
		return path;
	}
	
	public synchronized String queryLenovoAccount() {
		String account = "";
		Cursor cursor = null;
		try {
			database = getReadableDatabase();
			cursor = database.query("sync_settings", new String[]{"_key","_value"}, "_key = ? ", new String[]{"lenovo_account"}, null, null, null);
			if (null != cursor && cursor.getCount() > 0) {
				cursor.moveToFirst();
				account = cursor.getString(cursor.getColumnIndex("_value"));
				Log.d("MediaSyncService", "queryLenovoAccount is " + account);
			}			
		} catch (Exception e) {
			Log.i("MediaSyncService", "settings db queryLenovoAccount " + e.getMessage());
		}finally{
			if(cursor != null) cursor.close();
		}
		return account;
	}
	
	/**
	 * Returns "noSync" only when the row is missing or reading fails. A freshly created table
	 * holds '' for upload_time, so this returns an empty string until updateUploadTime stores a
	 * value.
	 */
	public synchronized String queryUploadTime() {
		String time = "noSync";
		Cursor cursor = null;
		try {
			database = getReadableDatabase();
			cursor = database.query("sync_settings", new String[]{"_key","_value"}, "_key = ? ", new String[]{"upload_time"}, null, null, null);
			if (null != cursor&&cursor.getCount() > 0) {
				cursor.moveToFirst();
				time = cursor.getString(cursor.getColumnIndex("_value"));
				Log.d("MediaSyncService", "queryUploadTime is " + time);
			}			
		} catch (Exception e) {
			Log.i("MediaSyncService", "settings db queryUploadTime " + e.getMessage());
		}finally{
			if(cursor != null) cursor.close();
		}
		return time;
	}

	/**
	 * SQLiteOpenHelper calls this during the first getReadableDatabase or getWritableDatabase call
	 * on a new file, before that call returns.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		// Assigned before seeding because insertDefaultSettings writes through the field, and the
		// opening call has not yet returned a handle at this point.
		this.database = database;
		StringBuilder sqlBuilder = new StringBuilder("CREATE TABLE  ");
		sqlBuilder.append("sync_settings ");
		sqlBuilder.append("(_id INTEGER,_key TEXT,_value TEXT)");
		String sql = sqlBuilder.toString();
		Log.d("MediaSyncService", "create failDb table");
		database.execSQL(sql);
		insertDefaultSettings();
	}

	/**
	 * Only logs the two versions. When the stored version is below 2, the table and its rows are
	 * left as they are.
	 */
	@Override
	public synchronized void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Log.d("MediaSyncService", "!!!!!!!!!!!!!!settingsdb oldVersion " + oldVersion + ",newVersion:" +newVersion);
	}
}
