/*
 * Keeps a local queue of feedback awaiting upload in an SQLite database named "feedback", with one
 * table, content. The activity inserts rows when an upload is skipped or fails.
 * FeedBackSyncRunnable reads every row and deletes each one the server accepts. Every caller
 * shares one instance through getInstance, which holds a single writable connection.
 */
package com.lenovo.ms.feedback;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class FeedBackDatabase {

	private SQLiteDatabase database;

	private final Context context;

	private FeedBackDbHelper dbHelper;

	private static FeedBackDatabase instance = null;

	/**
	 * Opens the writable database at construction and keeps it open for the life of the singleton.
	 */
	protected FeedBackDatabase(Context context) {
		this.context = context;
		dbHelper = new FeedBackDbHelper(context);
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Synchronized so the UI thread and the sync thread cannot each build an instance; the context
	 * from the first call is the one kept.
	 */
	public static synchronized FeedBackDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new FeedBackDatabase(context);
		}
		return instance;
	}

	private static class FeedBackDbHelper extends SQLiteOpenHelper {

		FeedBackDbHelper(Context context) {
			// Version 1; raising it runs onUpgrade, which drops every queued feedback row.
			super(context, "feedback", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase database) {
			String sql = "create table content (_id integer primary key autoincrement, "
					+ "advice text not null, module text not null, score float);";
			Log.i("FeedBack Adapter", sql);
			database.execSQL(sql);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("FeedBack Adapter", "Upgrading database from version "
					+ oldVersion + " to " + newVersion
					+ ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS content");
			onCreate(db);
		}

	}

	public long insertFeedback(String content, String module, float score) {
		ContentValues values = new ContentValues();
		values.put("advice", content);
		values.put("module", module);
		values.put("score", score);
		// Returns the new _id, or -1 when the insert fails.
		return database.insert("content", null, values);
	}

	public Cursor queryFeedbacks() {
		// Column order _id, advice, module, score is relied on by FeedBackSyncRunnable's index
		// reads 0 to 3; the caller must close the cursor.
		return database.query("content", new String[] {
				"_id", "advice", "module",
				"score" }, null, null, null, null, null);
	}

	public boolean deleteFeedback(long rowId) {
		// True only if a row was removed, so an id already deleted gives false.
		return database.delete("content", "_id" + "="
				+ rowId, null) > 0;
	}
}
