/*
 * Background thread that requests verify info like the $7 thread. Here mDeadFlag also suppresses
 * both UI runnables, not just the dismissal. Result 0 posts the first runnable; any other value
 * posts the second.
 */
package com.lenovo.lsf.account;

class PsLoginActivity$8 extends Thread {
	final PsLoginActivity activity;
    
	PsLoginActivity$8 (PsLoginActivity activity) {
		this.activity = activity;
	}
	
	public void run() {
			final int result = PsUserServerToolkitL.getVerifyInfo(activity, activity.username, activity.password);
                    	if (!activity.mDeadFlag) {
                                activity.processDialog.dismiss();
                        	if (/* Success */result == 0) {
					activity.runOnUiThread(new PsLoginActivity$8$1(this));
                        	} else {
					activity.runOnUiThread(new PsLoginActivity$8$2(this));
                        	}
                        }
			
		}
}
