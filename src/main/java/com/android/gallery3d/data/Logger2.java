package com.android.gallery3d.data;

import android.util.Log;

/**
 * The data package's log calls.
 */
class Logger2 {
    static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    static void warn(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }

    static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    static void logError(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
