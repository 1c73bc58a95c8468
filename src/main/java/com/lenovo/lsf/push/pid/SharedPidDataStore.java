/*
 * Keeps the device's pid and password in this app's private preferences as one base64 string of
 * "pid:password", with an in-memory copy held in static fields. Reads load lazily from preferences
 * while the cached value is null; saving updates the cache first and then writes the preferences.
 */
package com.lenovo.lsf.push.pid;

import android.content.Context;
import android.util.Base64;

public class SharedPidDataStore implements PidDataStore {
    Context context = null;
    /**
     * Used both as the preferences file name and as the key inside that file.
     */
    private static final String KEY_PID_SHARE = "cm_lnv_lsf_pid_share";


	private SharedPidDataStore(Context context) {
		this.context = context;
	}
	// store to this app's private preferences
	// as "pid:password", base64 encoded
	
    private static String pid = null;
    /**
     * Static, so the cached values are shared by all instances and last for the life of the
     * process; null means not yet loaded or nothing stored.
     */
    private static String password = null;

    
    private static SharedPidDataStore instance = null;
    /**
     * The first context passed is kept; later calls return the same instance and ignore their
     * argument.
     */
    public static synchronized SharedPidDataStore getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPidDataStore(context);
        }
        return instance;
    }
    
    private void getPidAndPassword() {
		String base64EncodedPidAndPassword = context.getSharedPreferences(KEY_PID_SHARE, Context.MODE_PRIVATE)
				.getString(KEY_PID_SHARE, null);

		if (base64EncodedPidAndPassword != null && base64EncodedPidAndPassword.length() != 0) {
			try {
                byte[] b = Base64.decode(base64EncodedPidAndPassword, Base64.DEFAULT);

                String pidAndPassword = new String(b);
				// A split limit of 2 cuts at the first colon only, so "abc:p:q" yields pid "abc"
				// and password "p:q"; a string without a colon leaves both fields unchanged, and
				// decode errors are swallowed.
				String[] params = pidAndPassword.split(":", 2);
				if (params.length == 2) {
					pid = params[0];
					password = params[1];
				}
			} catch (Exception e) {
                // ignore
            } 
		}
    }

    @Override
    public String getPassword() {
        // While nothing is stored, every call rereads the preferences.
        if(password == null) {
            getPidAndPassword();
        }
        return password;
    }

    @Override
    public String getPid() {
        if(pid == null) {
            getPidAndPassword();           
        }
        return pid;
    }
    


    @Override
    public boolean savePidAndPassword(String thePid, String thePassword) {
        pid = thePid;
        password = thePassword;
        boolean ret = false;
        String pidAndPassword = pid + ":" + password;

		try {
            String base64EncodedPidAndPassword = Base64.encodeToString(pidAndPassword.getBytes(),
                    Base64.DEFAULT);
            context.getSharedPreferences(KEY_PID_SHARE, Context.MODE_PRIVATE).edit()
                    .putString(KEY_PID_SHARE, base64EncodedPidAndPassword).commit();
            ret = true;
		} catch (Exception e) {
            // ignore
        }
        return ret;
    }

}
