package com.android.gallery3d.app;

/**
 * The short logger name the backup screens use; it logs through AppLogger.
 */
public class er {

    public static void b(String tag, String msg) {
        AppLogger.d(tag, msg);
    }
}
