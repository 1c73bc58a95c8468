/*
 * Background thread that requests verify info for the current credentials. It closes the progress
 * dialog unless mDeadFlag is set, then posts an error runnable for a nonzero result or a success
 * runnable for 0.
 */
package com.lenovo.lsf.account;

class PsLoginActivity$7 extends Thread {
	final PsLoginActivity activity;
    
	PsLoginActivity$7 (PsLoginActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
		final int result = PsUserServerToolkitL.getVerifyInfo(activity, activity.username, activity.password);
		if (!activity.mDeadFlag) {
			activity.processDialog.dismiss();
		}
		if (/* Error */result != 0) {
			activity.runOnUiThread(new PsLoginActivity$7$1(this));
		} else {
			activity.runOnUiThread(new PsLoginActivity$7$2(this));
		}
	}
}
