/*
 * Callback run when the ServiceManager reports it is done. It sets the push flag from the stored
 * net mode (false for mode 2, true otherwise), re-adds the activity's state listener and posts a
 * last-sync text refresh to the UI thread.
 */
package com.android.gallery3d.settings;

import com.lenovo.ms.player.devices.SimpleCallbackHost;

class SyncStateListener implements SimpleCallbackHost.SimpleCallback {
	final	SettingActivity activity;

    SyncStateListener(SettingActivity activity_) {
    	activity	=	activity_;
    }
    @Override
    public void onDone() {
        if(activity.settingPrefs.getUploadNetMode()==2){
        	activity.magicPlayer.setPushEnabled(false);
        								}
        	else{

        	activity.magicPlayer.setPushEnabled(true);
        	   }
        
        activity.magicPlayer.addListener(activity.appCallback);
       
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                	activity.updateLastSyncText();
                }
            });
        }
    }
