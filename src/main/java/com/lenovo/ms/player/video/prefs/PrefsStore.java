package com.lenovo.ms.player.video.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * This class is used to manage the preferences store.
 * <p>
 */
public class PrefsStore {
    SharedPreferences prefs;

    /**
     * Get the int value of the preferences store.
     * <p>
     * @param key the preferences store key.
     * <p>
     * @return the int value of the preferences store. Or 0 if the key is not set.
     * <p>
     */
    public int readInt(String key) {
        return prefs.getInt(key, 0);
    }

    /**
     * Initialize the preferences store object.
     * <p>
     * @param context the application context.
     * <p>
     */
    public void init(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Add the int value to shared preferences.
     * <p>
     * @param key the preferences store key.
     * @param value the value to put in.
     * <p>
     */
    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    /**
     * Add the String value to shared preferences.
     * <p>
     * @param key the preferences store key.
     * @param value the value to put in.
     * <p>
     */
    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    /**
     * Get the String value of the preferences store.
     * <p>
     * @param key the preferences store key.
     * <p>
     * @return the String value of the preferences store. 
     * Or Empty String if the key is not set.
     * <P>
     */
    public String readString(String key) {
        return prefs.getString(key, "");
    }
}
