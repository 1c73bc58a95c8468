/*
 * Background job for the once button: passes the request to getUrl with false, then posts code 1
 * so the handler releases the player and shows the one-time success toast.
 */
package com.lenovo.ms.show.ui;

import com.lenovo.ms.player.devices.PlayerMessage;

class OneTimeGrantTask implements Runnable {
	final PermissionConfirmActivity activity;
	final PlayerMessage request;

	OneTimeGrantTask(PermissionConfirmActivity activity, PlayerMessage request) {
		this.activity = activity;
		this.request = request;
	}

	@Override
	public void run() {
		activity.player.getUrl(request, false);
		activity.resultHandler.sendEmptyMessage(1);
	}
}
