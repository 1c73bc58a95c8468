// Stand-in for the maker's update SDK entry point (SUS), which no registry serves. It contacts
// nobody: every update check reports "no update" to the listener at once.
package com.lenovo.lps.sus;

import android.content.Context;

public class SUS {

    private static SUSListener listener;
    private static boolean started;
    private static boolean debugMode;

    public static synchronized void setSUSListener(SUSListener susListener) {
        listener = susListener;
    }

    public static synchronized void setDebugModeFlag(boolean flag) {
        debugMode = flag;
    }

    public static synchronized boolean isVersionUpdateStarted() {
        return started;
    }

    public static void testSUSServer(Context context) {
        AsyncStartVersionUpdate(context);
    }

    public static void AsyncStartVersionUpdate(Context context) {
        SUSListener l;
        synchronized (SUS.class) {
            started = true;
            l = listener;
        }
        if (l != null) {
            l.onUpdateNotification(EventType.NO_UPDATE, "no update");
        }
        synchronized (SUS.class) {
            started = false;
        }
    }

    public static synchronized void finish() {
        listener = null;
        started = false;
    }
}
