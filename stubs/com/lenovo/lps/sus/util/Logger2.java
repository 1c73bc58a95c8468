// Stand-in for the static logger of the maker's update SDK (SUS), which no registry serves; it
// writes to android.util.Log.
package com.lenovo.lps.sus.util;

import android.util.Log;

public class Logger2 {
    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
