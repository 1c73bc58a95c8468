/*
 * Keeps the panel's state in step with its slide animation: ANIMATING while it runs, then READY
 * when it ends, after which the content is hidden if the panel is opened and the background is
 * refreshed.
 */
package com.android.gallery3d.gadget;

import android.view.View;
import android.view.animation.Animation;

class DeviceListPanelAnimationListener implements Animation.AnimationListener {

	final DeviceListPanel panel;

	DeviceListPanelAnimationListener(DeviceListPanel panel) {
		this.panel = panel;
	}

	public void onAnimationStart(Animation animation) {
		panel.state = DeviceListPanel.PanelState.ANIMATING;
	}

	public void onAnimationEnd(Animation animation) {
		panel.state = DeviceListPanel.PanelState.READY;
		if (panel.opened && panel.contentView != null)
			panel.contentView.setVisibility(View.GONE);
		panel.updateBackground();
	}

	public void onAnimationRepeat(Animation animation) {
	}

}
