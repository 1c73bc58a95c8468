/*
 * Background thread that fetches ST data for the activity's static rid, then closes the progress
 * dialog if it is still showing.
 */
package com.lenovo.lsf.account;

class PsLoginActivity$2 extends Thread {
	final PsLoginActivity activity;
    
	PsLoginActivity$2 (PsLoginActivity activity ) {
		this.activity = activity;
	}
	
	public void run() {
		PsUserServerToolkitL.getStData(activity, PsLoginActivity.rid);
		
		if (activity.processDialog != null && activity.processDialog.isShowing()) {
		    	activity.processDialog.dismiss();
		}
		
	}
}
