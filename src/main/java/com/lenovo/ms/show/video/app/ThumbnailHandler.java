/*
 * Paints thumbnails on the looper this Handler is bound to: each message carries an ItemHolder,
 * and its refreshThumbnail is called there.
 */
package com.lenovo.ms.show.video.app;

import android.os.Handler;
import android.os.Message;

class ThumbnailHandler extends Handler {
	final VideoItemAdapter adapter;
	ThumbnailHandler(VideoItemAdapter adapter) {
		this.adapter = adapter;
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// The cast relies on msg.obj having been set by VideoItemAdapter.requestThumbnail.
		VideoItemAdapter.ItemHolder holder = (VideoItemAdapter.ItemHolder) msg.obj;
		holder.refreshThumbnail();
	}
}
