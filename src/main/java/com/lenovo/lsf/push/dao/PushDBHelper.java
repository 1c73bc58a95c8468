package com.lenovo.lsf.push.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

public class PushDBHelper extends SQLiteOpenHelper {

    public PushDBHelper(Context context, String name, CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + PushDAOImpl.REGISTRY_TABLE + " ("
                + PushDAOImpl.SID + " TEXT UNIQUE, "
                + PushDAOImpl.PACKAGE + " TEXT, "
                + PushDAOImpl.RECEIVER + " TEXT, "
                + PushDAOImpl.EXPIRED + " TEXT, "
                + PushDAOImpl.PT + " TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + PushDAOImpl.LOG_TABLE + " ("
                + "time INTEGER, tag TEXT, log TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
