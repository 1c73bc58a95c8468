/*
 * Writes log lines to logcat and, for debug-level messages only, also stores each one as a row in
 * a SQLite table in a database file under the external-storage .magicruntime folder. Logger's
 * public methods add the tag prefix and then call these hooks. debug then calls save, which opens
 * a fresh helper and a writable database, inserts one row and closes it again. mContext must be
 * set before save runs; Logger.getLogger(Context, String) sets it right after construction.
 */
package com.lenovo.ms.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.util.Date;

public class DBLogger extends Logger {

	private static final boolean DEBUG_SETTINGS = true;
	private static final String DATABASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/.magicruntime/";

	
	private static final int DB_VERSION = 1;
	private static final String DB_NAME = DATABASE_PATH+"/logdb.db";
	private static final String LOG_TABLE = "log";
	private static final String ID = "_id";
	private static final String TAG = "tag";
	private static final String MSG="msg";
	private static final String DATETIME="datetime";
	
	
	
	/**
	 * Creates the log table when the database file is first opened. The columns hold the logger
	 * tag, the prefixed message and a locale-formatted timestamp, with an autoincrement id.
	 */
	class LogDatabaseHelper extends SQLiteOpenHelper{
		public LogDatabaseHelper(Context context) {
			super(context, DBLogger.DB_NAME, null, DBLogger.DB_VERSION);
		}
	    @Override
	    public void onCreate(SQLiteDatabase db) {
	    	try {
	    		// 新建表
				db.execSQL(
						"CREATE TABLE IF NOT EXISTS "+ DBLogger.LOG_TABLE +" ("
						+ DBLogger.ID +" INTEGER PRIMARY KEY AUTOINCREMENT,"
						+ DBLogger.TAG +" TEXT,"
						+ DBLogger.MSG +" TEXT,"
						+ DBLogger.DATETIME +" TEXT"
						+ ")" 
					);
			} catch (Exception e) {
				e.printStackTrace();
			}
	    }
	
	    @Override
	    public synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    	
	    }
	}

	

	public DBLogger(String tag) {
		super(tag);
	}

	@Override
	protected void debug(String msg) {
		Log.d(tag, msg);
		save(msg);
	}

	@Override
	protected void error(String msg) {
		Log.e(tag, msg);
	}

	@Override
	protected void error(String msg, Throwable throwable) {
		Log.e(tag, msg, throwable);
	}

	@Override
	protected void info(String msg) {
		Log.i(tag, msg);
	}

	/**
	 * Skips null and empty messages. Any failure while opening or inserting is printed and
	 * swallowed, and the finally block closes the database whether or not the insert ran.
	 */
	protected void save(String logmsg){
		if (DEBUG_SETTINGS) {
			SQLiteDatabase db = null;
			try {
				if(logmsg != null && !logmsg.equals("")){
					// write log to logdb.db
					Log.d("log", "tag : " + tag + " , logmsg : " + logmsg);
					db = new LogDatabaseHelper(mContext).getWritableDatabase();
					if(db!=null){
						ContentValues values = new ContentValues();
						values.put(TAG, tag);
						values.put(MSG, logmsg);
						values.put(DATETIME, new Date(System.currentTimeMillis()).toLocaleString());
						db.insert(DBLogger.LOG_TABLE, null, values);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				if(db != null) db.close();
			}
		}
	}
 
	@Override
	protected void verbose(String msg) {
		Log.v(tag, msg);
	}

	@Override
	protected void warn(String msg) {
		Log.w(tag, msg);
	}

}
