/*
 * Handles message 0 by reporting a long click on the owning grid item at its current position
 * through that item's listener, and ignores every other message.
 */
package com.lenovo.ms.show.video.ui;

import android.os.Handler;
import android.os.Message;

class GridItemHandler extends Handler {

	final GridListItemView view;

	GridItemHandler(GridListItemView view) {
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {

		case 0:
			view.itemListener.onItemLongClick(view, view.position);
			break;
		default:
			break;
		}
	}
}
