/*
 * Writes log lines to logcat and appends them to a per-package text file in external storage, but
 * only when a flag read once from the "pushlog" preferences is set. Each level method checks
 * isEnableLog, then calls Log and logToFile. logToFile opens the shared static PrintStream through
 * initLogStream on first use and reopens it after a write error. errorWithThredName skips the flag
 * check and adds the thread name to the tag.
 */
package com.lenovo.lsf.push.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Date;

public class PushEngineLogger {
    /**
     * True only after the file stream has opened; while it is false, each logToFile call tries to
     * open the stream again.
     */
    static boolean initialized;
    static PrintStream printStream;
    static final String loggerName = PushEngineLogger.class.getName();
    /**
     * True until the preference has been read once; after that, isEnableLog returns the cached
     * enableLog.
     */
    public static boolean logFlagSaved = true;
    private static boolean enableLog = false;

    public static void debug(Context context, String tag, String msg) {
        debug(context, tag, msg, null);
    }

    public static void debug(Context context, String tag, String msg, Throwable throwable) {
        if (isEnableLog(context)) {
            Log.d(tag, msg, throwable);
            logToFile(context, "D", tag, msg, throwable);
        }
    }

    public static void error(Context context, String tag, String msg) {
        error(context, tag, msg, null);
    }

    public static void error(Context context, String tag, String msg, Throwable throwable) {
        if (isEnableLog(context)) {
            Log.e(tag, msg, throwable);
            logToFile(context, "E", tag, msg, throwable);
        }
    }

    /**
     * Logs whatever the enable flag says; for thread main and tag T, the tag becomes "main:T".
     */
    public static void errorWithThredName(Context context, String tag, String msg, Throwable throwable) {
        String threadName = Thread.currentThread().getName();
        tag = threadName + ":" + tag;
        Log.e("PushEngineLogger", tag + " : " + msg, throwable);
        logToFile(context, "E", tag, msg, throwable);// with thread name log
    }

    public static File getStorageDirectory() {
        File dir = null;
        if (isMounted()) {
            dir = Environment.getExternalStorageDirectory();
        }
        return dir;
    }

    public static void info(Context context, String tag, String msg) {
        info(context, tag, msg, null);
    }

    public static void info(Context context, String tag, String msg, Throwable throwable) {
        if (isEnableLog(context)) {
            Log.i(tag, msg, throwable);
            logToFile(context, "I", tag, msg, throwable);
        }
    }

    public static void initLogStream(String packageName) {
        synchronized (PushEngineLogger.class) {
            try {
                if (!initialized) {
                    File dir = getStorageDirectory();
                    // Without mounted external storage this returns with initialized still false,
                    // so the next write tries again.
                    if (dir == null) {
                        return;
                    }

                    // Named after the package, so package a.b gives a.b.log.txt. The file is
                    // opened in append mode with UTF-8 and auto-flush, so lines reach the file as
                    // they are printed.
                    File logFile = new File(dir, packageName + ".log.txt");
                    logFile.createNewFile();
                    Log.d("PushEngineLogger", loggerName + " : " + "Log to file : " + logFile);

                    if (printStream != null) {
                        printStream.close();
                    }
                    FileOutputStream out = new FileOutputStream(logFile, true);
                    printStream = new PrintStream(out, true, "UTF-8");

                    initialized = true;
                }
            } catch (Exception e) {
                Log.e("PushEngineLogger", "init log stream failed", e);
            }
        }
    }

    public static boolean isEnableLog(Context context) {
        // The preference is read only on the first call, and setEnableLog changes the cached value
        // after that. A value set before that first call is replaced by the preference.
        if (logFlagSaved) {
            SharedPreferences preferences = context
                    .getSharedPreferences("pushlog", Context.MODE_PRIVATE);
            enableLog = preferences.getBoolean("enablelog", false);
            logFlagSaved = false;
        }
        return enableLog;
    }

    public static boolean isMounted() {
        String status = Environment.getExternalStorageState();
        return status.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Synchronized on the class, the same lock as the block in initLogStream, so writes and stream
     * setup do not interleave.
     */
    private static synchronized void logToFile(Context context, String level, String tagFile,
                                               String msgFile, Throwable throwable) {
        try {
            if (!initialized) {
                initLogStream(context.getPackageName());
            }
            if (printStream != null && !printStream.checkError()) {
                Date date = new Date();
                printStream.printf("[%tF %tT][%s][%s]%s", date, date, level, tagFile,
                        new String(msgFile.getBytes(), "UTF-8"));
                printStream.println();
                if (throwable != null) {
                    throwable.printStackTrace(printStream);
                    printStream.println();
                }
            }
        } catch (Exception e) {
            // Any failure, including a null message, clears initialized so the next call reopens
            // the file.
            initialized = false;
            Log.e("PushEngineLogger", "log to file failed", e);
        }
    }

    public static void setEnableLog(boolean enableLog) {
        PushEngineLogger.enableLog = enableLog;
    }

    /**
     * close print stream when it destroyed
     */
    @Override
    protected void finalize() {
        try {
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Closes and clears the stream shared by all callers; later writes then skip the file
        // because printStream is null.
        if (printStream != null) {
            printStream.close();
            printStream = null;
        }
    }
}
