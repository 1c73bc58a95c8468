package com.lenovo.ms.show.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The show module's saved state: the tab open when it was left, and whether the shortcut question
 * was asked.
 */
public class ShowPreferences {
	private static ShowPreferences instance;
	private final SharedPreferences prefs;

	private ShowPreferences(Context context) {
		prefs = context.getSharedPreferences("magicShowPreferences", Context.MODE_PRIVATE);
	}

	public static synchronized ShowPreferences getInstance(Context context) {
		if (instance == null) {
			instance = new ShowPreferences(context.getApplicationContext());
		}
		return instance;
	}

	public int getLastTab() {
		return prefs.getInt("lastTab", 0);
	}

	public void setLastTab(int tab) {
		prefs.edit().putInt("lastTab", tab).commit();
	}

	public boolean isShortcutPrompted() {
		return prefs.getBoolean("shortcutPrompt", false);
	}

	public void setShortcutPrompted(boolean prompted) {
		prefs.edit().putBoolean("shortcutPrompt", prompted).commit();
	}
}
