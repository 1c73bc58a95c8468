package com.android.gallery3d.ui;

import android.util.Log;

public class GLog {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }
}
