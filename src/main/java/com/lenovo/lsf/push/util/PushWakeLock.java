/*
 * Keeps one partial wake lock per tag in a shared static map. The lock is created on the first
 * acquire for a tag and leaves the map only when released while still held, so a later acquire
 * builds a fresh lock. Both methods synchronize on the class to guard the map.
 */
package com.lenovo.lsf.push.util;

import android.content.Context;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;

import com.lenovo.lsf.push.log.PushLog;

import java.util.HashMap;

@SuppressWarnings("unchecked")
public class PushWakeLock {
    private static HashMap wakeLockMap = new HashMap();
    private static final long ONE_SECOND = 1000;

    public synchronized static void acquire(Context context, String tag, int secs) {
        PowerManager pm = null;

        WakeLock wakeLock = (WakeLock) wakeLockMap.get(tag);

        if (null == wakeLock) {
            pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
            // Not reference-counted, so several acquires need only one release.
            wakeLock.setReferenceCounted(false);
            wakeLockMap.put(tag, wakeLock);
        }

        // Timed hold: secs 5 becomes 5000 ms, and the lock expires by itself if release never
        // comes.
        wakeLock.acquire(ONE_SECOND * secs);

        PushLog.log(context, PushLog.LEVEL.INFO, "PushWakeLock.acquire", "wake lock tag:" + tag
                + " acquired !!!");
    }

    public synchronized static void release(Context context, String tag) {
        WakeLock wakeLock = (WakeLock) wakeLockMap.get(tag);
        if (null != wakeLock && wakeLock.isHeld()) {
            wakeLock.release();
            PushLog.log(context, PushLog.LEVEL.INFO, "PushWakeLock.release", "wake lock tag:" + tag
                    + " released !!!");
            wakeLockMap.remove(tag);
        }
    }
}
