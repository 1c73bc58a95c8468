/*
 * Broadcast receiver that keeps a FileListPage reference; its onReceive ignores every intent.
 */
package com.android.gallery3d.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class MediaReceiver extends BroadcastReceiver {
	final FileListPage owner;

	MediaReceiver(FileListPage opener) {
		owner = opener;
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
	}
}
