package com.lenovo.lsf.push.dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

public interface IPushDAO {

    void deleteByPackageName(String packageName);

    void deleteBySID(String sid);

    Cursor getCursor();

    long getMinExpiration();

    ArrayList<String> getOutdatedApps(long outDateTime);

    String getPackageBySID(String sid);

    String getReceiverBySID(String sid);

    void insert(String table, ContentValues values);

    boolean isEmpty();

    boolean isExist(String sid);

    void update(String table, ContentValues values);

}
