/*
 * On a handle click, raises the panel above its siblings when attached, and posts the fling
 * runnable only when beginAnimation agrees.
 */
package com.android.gallery3d.gadget;

import android.view.View;

class DeviceListPanelClickListener implements View.OnClickListener {

	final DeviceListPanel panel;

	DeviceListPanelClickListener(DeviceListPanel panel) {
		this.panel = panel;
	}

	public void onClick(View v) {
		if (panel.attachedToFrame)
			panel.bringToFront();

		if (panel.beginAnimation())
			panel.post(panel.flingRunnable);
	}

}
