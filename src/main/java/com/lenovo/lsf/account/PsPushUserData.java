/*
 * Stores user settings as strings in the "userdata" SharedPreferences file, each under the key sid
 * + "#" + confName. The PushUser UserName and Password are the exception: they are read from a
 * separate preferences file holding one Base64-encoded "pid:password" string, which setPidPassword
 * writes only when it is empty. Before reading or writing, most entry points call loadDefaultValue
 * to seed default entries once per process. Failures are caught and reported as null or false.
 */
package com.lenovo.lsf.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.util.Map;

class PsPushUserData {
	/**
	 * Constants starting with SID_ are the part of a key before "#", and CONF_ constants are the
	 * part after it.
	 */
	public static final String SID_DATA = "DataCache";
	public static final String SID_VERIFICATIONSTATUS = "verificationstatus";
	public static final String CONF_ONKEY = "onkey";
	public static final String SID_PUSS = "PushUser";
	public static final String CONF_USSUSERNAME = "UserName";
	public static final String CONF_USSPASSWORD = "Password";
	public static final String SID_LUSS = "LenovoUser";
	public static final String CONF_USSACCOUNTTYPE = "AccountType";
	public static final String SID_URL = "UrlCache";
	public static final String SID_URLDATA = "UrlData";
	public static final String SID_CONF = "ConfData";
	public static final String CONF_USSTGTDATA = "TgtData";
	public static final String CONF_USSLOGINTIME = "LoginTime";
	public static final String CONF_USSISLOGON = "IsLogon";
	public static final String CONF_USSISSETPASSWORD = "IsSetPassword";
	private static boolean loadDefaultValueFlag = false;
	private static final String PREFERENCE_NAME_ST = "StNameCache";
	/**
	 * Used both as the preferences file name and as the single key inside that file.
	 */
	private static final String KEY_PID = "cm_lnv_lsf_pid_share";

	private static final String COLUMN_SID = "sid";

	private static final String COLUMN_CONFNAME = "confname";

	private static final String COLUMN_CONFVALUE = "confvalue";

	/**
	 * Writes without seeding defaults; loadDefaultValue calls this method, so seeding from here
	 * would recurse before the flag is set.
	 */
	public static boolean addValue(Context context, String sid, String confName,
			String confValue) {
		boolean committed = false;
		try {
			SharedPreferences preferences = context.getSharedPreferences("userdata", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(sid + "#" + confName, confValue);
			committed = editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return committed;
	}

	/**
	 * Empties the "StNameCache" file, the same name as PREFERENCE_NAME_ST, and returns whether the
	 * commit succeeded.
	 */
	public static boolean delAllStValue(Context context) {
		boolean committed = false;
		try {
			SharedPreferences preferences = context.getSharedPreferences("StNameCache", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
				entry.getKey().toString();
			}

			editor.clear();
			committed = editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return committed;
	}

	/**
	 * Removes every userdata entry whose key contains sid anywhere, not only as a prefix.
	 */
	public static boolean delAllValue(Context context, String sid) {
		boolean committed;
		loadDefaultValue(context);
		try {
			SharedPreferences preferences = context.getSharedPreferences("userdata", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
				String key = entry.getKey().toString();
				// Matching is by substring: sid "Push" removes both "PushUser#IsLogon" and
				// "PushMail#IsBindedPush".
				if (key.indexOf(sid) < 0) {
					continue;
				}

				editor.remove(key);
			}

			committed = editor.commit();
		} catch (Exception e) {
			committed = false;
			e.printStackTrace();
		}

		return committed;
	}

	/**
	 * Returns false without writing when getValue finds nothing. For PushUser UserName or Password
	 * that check reads the pid store, while the removal only touches userdata.
	 */
	public static boolean delValue(Context context, String sid, String confName) {
		boolean committed = false;
		try {
			loadDefaultValue(context);
			if (PsPushUserData.getValue(context, sid, confName) == null) {
				return committed;
			}

			SharedPreferences preferences = context.getSharedPreferences("userdata", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.remove(sid + "#" + confName);
			committed = editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return committed;
	}

	/**
	 * Index 0 returns the pid; any other index returns the password. A missing value, or one with
	 * no colon, gives null.
	 */
	public static synchronized String getPidAndPwd(Context context, int index) {
		String pidPwd = getPidPassword(context);
		if (pidPwd == null) {
			return null;
		} else {
			// The limit of 2 splits only at the first colon, so "123:pa:ss" gives pid "123" and
			// password "pa:ss".
			String[] array = pidPwd.split(":", 2);
			if (array == null || array.length <= 1) {
				return null;
			} else {
				if (index == 0) {
					return array[0];
				} else {
					return array[1];
				}
			}
		}
	}

	/**
	 * Returns the decoded "pid:password" string, or null when nothing is stored or the stored
	 * value is empty.
	 */
	private static String getPidPassword(Context context) {
		Log.d("test", "getPidPassword");
		String base64Pid = context.getSharedPreferences(KEY_PID, Context.MODE_PRIVATE)
				.getString(KEY_PID, null);
		String pid = null;
		if (base64Pid == null || base64Pid.length() == 0) {
			pid = null;
		} else {
			pid = new String(Base64.decode(base64Pid, 0));
			Log.d("test", "getPidPassword pid found");
			pid = new String(Base64.decode(base64Pid, 0));
		}
		return pid;
	}

	/**
	 * Returns null when the key is absent or reading fails, for example when the stored value is
	 * not a string.
	 */
	public static String getValue(Context context, String sid, String confName) {
		loadDefaultValue(context);
		String value = null;
		try {
			// Only UserName and Password are redirected to the pid store; other PushUser settings
			// such as IsLogon stay in userdata.
			if (sid.equals("PushUser")) {
				if (confName.equals("UserName")) {
					return PsPushUserData.getPidAndPwd(context, 0);
				}

				if (confName.equals("Password")) {
					return PsPushUserData.getPidAndPwd(context, 1);
				}
			}

			SharedPreferences preferences = context.getSharedPreferences("userdata", Context.MODE_PRIVATE);
			// The contains check keeps an absent key apart from a stored value, which is returned
			// as stored, empty string included.
			if (!preferences.contains(sid + "#" + confName)) {
				return value;
			}

			value = preferences.getString(sid + "#" + confName, null);
		} catch (Exception e) {
			e.printStackTrace();
			value = null;
		}

		return value;
	}

	/**
	 * Synchronized so that concurrent first calls cannot both seed defaults.
	 */
	private static synchronized void loadDefaultValue(Context context) {
		if (PsPushUserData.loadDefaultValueFlag) {
			return;
		}

		SharedPreferences preferences = context.getSharedPreferences("userdata", Context.MODE_PRIVATE);
		// An existing PushUser#UserName entry skips seeding but leaves the flag unset, so this
		// check runs again on later calls.
		if (preferences.contains("PushUser#UserName")) {
			return;
		}

		PsPushUserData
				.addValue(context, PsPushUserData.SID_PUSS,
						PsPushUserData.CONF_USSUSERNAME, "");
		PsPushUserData
				.addValue(context, PsPushUserData.SID_PUSS,
						PsPushUserData.CONF_USSPASSWORD, "");
		PsPushUserData.addValue(context, PsPushUserData.SID_PUSS,
				PsPushUserData.CONF_USSISLOGON, "0");
		PsPushUserData.addValue(context, "PushMail", "IsBindedPush", "0");
		// Set only after all four defaults are written, so later calls skip seeding for the rest
		// of the process.
		PsPushUserData.loadDefaultValueFlag = true;
	}

	/**
	 * Writes "pid:password" in Base64 only when nothing is stored yet. A later call with another
	 * pid leaves the first pair in place.
	 */
	public static void setPidPassword(Context context, String pid,
			String password) {
		Log.d("test", "setPidPassword : pid == " + pid);
		Log.d("test", "setPidPassword : password set");
		String token = pid + ":" + password;
		String b64_pid_pwd = getPidPassword(context);
		if (b64_pid_pwd == null || b64_pid_pwd.length() == 0) {
			try {
				b64_pid_pwd = Base64.encodeToString(token.getBytes(), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			context.getSharedPreferences(KEY_PID, Context.MODE_PRIVATE).edit()
					.putString(KEY_PID, b64_pid_pwd).commit();
		}
	}

	/**
	 * Same write as addValue, but default entries are seeded first, so a first-ever setValue call
	 * also creates the PushUser and PushMail defaults.
	 */
	public static boolean setValue(Context context, String sid, String confName,
			String confValue) {
		boolean committed = false;
		PsPushUserData.loadDefaultValue(context);
		try {
			SharedPreferences preferences = context.getSharedPreferences("userdata", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(sid + "#" + confName, confValue);
			committed = editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return committed;
	}
}
