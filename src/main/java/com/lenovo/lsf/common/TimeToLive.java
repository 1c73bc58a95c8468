package com.lenovo.lsf.common;

import android.content.SharedPreferences;

/**
 * A lifetime in seconds counted from the moment it was received.
 */
public class TimeToLive {

    private static final String KEY_TTL = "TTL";

    private static final String KEY_TTL_START = "TTLStart";

    private int seconds = 0;

    private long start = 0;

    public TimeToLive(int seconds) {
        this(seconds, System.currentTimeMillis());
    }

    private TimeToLive(int seconds, long start) {
        this.seconds = seconds;
        this.start = start;
    }

    public static TimeToLive restore(SharedPreferences sp) {
        if (!sp.contains(KEY_TTL)) {
            return null;
        }
        return new TimeToLive(sp.getInt(KEY_TTL, 0), sp.getLong(KEY_TTL_START, 0));
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= start + seconds * 1000L;
    }

    public void save(SharedPreferences.Editor editor) {
        editor.putInt(KEY_TTL, seconds);
        editor.putLong(KEY_TTL_START, start);
    }

    @Override
    public String toString() {
        return seconds + "s from " + start;
    }

}
