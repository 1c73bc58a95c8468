/*
 * Calls finish on the permission prompt from the Timer's background thread;
 * PermissionConfirmActivity schedules it ten seconds after setup.
 */
package com.lenovo.ms.show.ui;

import java.util.TimerTask;

class FinishTimerTask extends TimerTask {
	final PermissionConfirmActivity activity;

	FinishTimerTask(PermissionConfirmActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.finish();
	}
}
