/*
 * Turns a two-finger touch on the panel into a click on its handle plus a video pause broadcast,
 * unless the panel is animating.
 */
package com.android.gallery3d.gadget;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

class DeviceListPanelTouchListener implements View.OnTouchListener {

	final DeviceListPanel panel;
	/**
	 * Set when a second pointer goes down and cleared once the click fires, so one two-finger
	 * gesture produces only one click.
	 */
	boolean pointerDownSeen;

	DeviceListPanelTouchListener(DeviceListPanel panel) {
		this.panel = panel;
	}

	public boolean onTouch(View v, MotionEvent event) {
		if (panel.state != DeviceListPanel.PanelState.ANIMATING && event.getPointerCount() > 1) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_POINTER_2_UP:
				if (pointerDownSeen) {
					pointerDownSeen = false;
					panel.handleView.performClick();
					Intent pauseIntent = new Intent("com.lenovo.ms.renderserver.intent.action.command.PAUSE");
					pauseIntent.setType("video/*");
					panel.contentView.getContext().sendBroadcast(pauseIntent);
				}
				break;
			case MotionEvent.ACTION_POINTER_2_DOWN:
				if (panel.attachedToFrame)
					panel.bringToFront();
				pointerDownSeen = true;
				break;
			}
		}
		// Returning false leaves the event for other handlers.
		return false;
	}

}
