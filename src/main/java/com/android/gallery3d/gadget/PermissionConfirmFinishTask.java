/*
 * Timer task that finishes the given activity on the timer's thread when the timer fires.
 */
package com.android.gallery3d.gadget;

import java.util.TimerTask;

class PermissionConfirmFinishTask extends TimerTask {

	final PermissionConfirmActivity activity;

	PermissionConfirmFinishTask(PermissionConfirmActivity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.finish();

	}

}
