/*
 * Background job for the persistent button: passes the request to getUrl with true, then posts
 * code 2 so the handler releases the player and shows the persistent success toast.
 */
package com.lenovo.ms.show.ui;

import com.lenovo.ms.player.devices.PlayerMessage;

class PersistentGrantTask implements Runnable {
	final PermissionConfirmActivity activity;
	final PlayerMessage request;

	PersistentGrantTask(PermissionConfirmActivity activity,
			PlayerMessage request) {
		this.activity = activity;
		this.request = request;
	}

	@Override
	public void run() {
		activity.player.getUrl(request, true);
		activity.resultHandler.sendEmptyMessage(2);
	}
}
