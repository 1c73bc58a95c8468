/*
 * Background job for the deny button: sends the request through the one-argument getUrl, then
 * posts result code 4, which only releases the player.
 */
package com.lenovo.ms.show.ui;

import com.lenovo.ms.player.devices.PlayerMessage;

class DenyTask implements Runnable {
	final PermissionConfirmActivity activity;
	final PlayerMessage request;

	DenyTask(PermissionConfirmActivity activity, PlayerMessage request) {
		this.activity = activity;
		this.request = request;
	}

	@Override
	public void run() {
		activity.player.getUrl(request);
		activity.resultHandler.sendEmptyMessage(4);
	}
}
