/*
 * Singleton wrapper over one private SharedPreferences file holding the upload flag, the upload
 * net mode, the download path and an account-hidden flag. getInstance uses double-checked locking
 * on a volatile field and builds from the application context, so the instance does not hold the
 * activity that first asked for it. Every setter writes with commit, which saves before returning.
 */
package com.android.gallery3d.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingPrefs {
    private static volatile SettingPrefs instance = null;
    private SharedPreferences prefs;
    private SettingPrefs(Context context) {
    	prefs	=	 context.getApplicationContext()
                .getSharedPreferences("setting", Context.MODE_PRIVATE);        
    	
    }

    public static SettingPrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (SettingPrefs.class) {
                if (instance == null) {
                    instance = new SettingPrefs(context);
                }
            }
        }
        return instance;
    }
   
    public synchronized void setUploadNetMode(int netMode) {
        // 0, no 1,wifi, 2 wifi and 3g, 
    	SharedPreferences.Editor ed = prefs.edit();
		ed.putInt("upload_data_net_mode", netMode);
		ed.commit();
    }

    public void setDownloadSavePath(String path) {
    	SharedPreferences.Editor ed = prefs.edit();
		ed.putString("setting_download_save_path", path);
		ed.commit();
    }
    
    public void setUploadEnabled(boolean f) {
    	SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean("upload_data", f);
		ed.commit();
    }
    
    /**
     * Defaults to true when the key has never been written, so upload counts as on before the
     * first write.
     */
    public boolean isUploadEnabled(){
    	return prefs.getBoolean("upload_data",
                true);
    }
    

    public synchronized int getUploadNetMode() {
        return prefs.getInt("upload_data_net_mode",
        		0);
    }

    public boolean isAccountHidden() {
        return prefs.getBoolean("hiden_lenovoaccount_indexdata",
                false);
    }

    /**
     * Defaults to "Download" until a path is saved.
     */
    public String getDownloadSavePath() {
        return prefs.getString("setting_download_save_path",
        		"Download");
    }
}
