/*
 * Acts only as a router: on resume it opens MyAccountActivity when the stored IsLogon value is 1
 * and PsLoginActivity otherwise, passing on the rid from its launching intent, and then finishes
 * itself.
 */
package com.lenovo.lsf.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

public class PsUserSettingActivity extends Activity{
	/**
	 * Static, so the values read in onCreate are still there in onResume; each launch overwrites
	 * them.
	 */
	private static String rid = null, source = null;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!AnalyticsTracker.getInstance().isTrackerInitialized()){
			AnalyticsTracker.getInstance().initialize(this);
	    }
		Intent intent = getIntent();
		rid = intent.getStringExtra("rid");
		source = intent.getStringExtra("source");
		ToolUtil.setSource(source);
    }
	@Override
    protected void onPause()
    {
    	super.onPause();
    	AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
    	AnalyticsTracker.getInstance().trackPause(this);
    }
	@Override
	protected void onResume(){
    	AnalyticsTracker.getInstance().setParam(5, "SPECIAL_TOKEN", "YOUR_SPECIAL_TOKEN");
    	AnalyticsTracker.getInstance().trackResume(this);
		String isLogin = PsPushUserData.getValue(this, "LenovoUser", "IsLogon");
		// A missing value goes to the login screen; a non-numeric value makes Integer.valueOf
		// throw.
		if(isLogin != null && Integer.valueOf(isLogin) == 1){
			Intent intent = new Intent(PsUserSettingActivity.this, MyAccountActivity.class);
			intent.putExtra("rid", rid);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        	startActivity(intent);
		}else{
			Intent intent = new Intent(PsUserSettingActivity.this, PsLoginActivity.class);
			intent.putExtra("rid", rid);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        	startActivity(intent);
		}
		// Finishing after the start means only the target screen stays on the back stack.
		PsUserSettingActivity.this.finish();		
		super.onResume();
	}
}
