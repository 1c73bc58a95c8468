/*
 * Computes one slide of the panel from its state, direction and drag position, then settles it at
 * once or runs a TranslateAnimation that reports to the panel's animation listener. Orientation 1
 * slides along Y by contentHeight, any other value along X by contentWidth.
 */
package com.android.gallery3d.gadget;

import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

class DeviceListPanelSlideRunnable implements Runnable {

	final DeviceListPanel panel;

	DeviceListPanelSlideRunnable(DeviceListPanel panel) {
		this.panel = panel;
	}

	public void run() {

		int dX, dY;
		int fX, fY;
		int tX, tY;
		int dur;

		// slide directions 0 and 2 invert the meaning of the fling velocity sign
		if (panel.state == DeviceListPanel.PanelState.FLYING)
			panel.opened = (panel.flingVelocity > 0) ^ (panel.slideDirection == 0 || panel.slideDirection == 2);

		// A closed panel animates from the full offset to 0, an opened one from 0 to it; e.g.
		// contentHeight 300 with direction 0 gives -300 to 0 when closed.
		if (panel.orientation == 1) {
			fX = 0;
			tX = 0;
			dX = panel.contentHeight;
			if (!panel.opened) {
				if (panel.slideDirection == 0)
					dX = -dX;
				fY = dX;
				tY = 0;
			} else {
				if (panel.slideDirection == 0)
					dX = -dX;
				fY = 0;
				tY = dX;
			}

			if (panel.state == DeviceListPanel.PanelState.TRACKING) {

				// While tracking, the slide heads for the end nearer the finger: with -300 to 0
				// and trackY -100, 0 is nearer, so opened is kept and the slide starts from -100.
				if (Math.abs(panel.trackY - fY) < Math.abs(panel.trackY - tY)) {
					panel.opened = !panel.opened;
					tY = fY;
				}
				fY = (int) panel.trackY;

			} else if (panel.state == DeviceListPanel.PanelState.FLYING) {
				fY = (int) panel.trackY;
			}

			// Duration scales with the distance left, so 100 of 300 pixels takes a third of
			// animationDuration; a linear fling uses distance over velocity instead, with a 20 ms
			// floor.
			if (panel.state == DeviceListPanel.PanelState.FLYING && panel.linearFlying)
				dur = Math.max((int) (1000 * Math.abs((tY - fY) / panel.flingVelocity)), 20);
			else
				dur = (panel.animationDuration * Math.abs(tY - fY)) / panel.contentHeight;

		} else {
			fY = 0;
			tY = 0;
			dX = panel.contentWidth;
			if (!panel.opened) {
				if (panel.slideDirection == 2)
					dX = -dX;
				fX = dX;
				tX = 0;
			} else {
				if (panel.slideDirection == 2)
					dX = -dX;
				fX = 0;
				tX = dX;
			}

			if (panel.state == DeviceListPanel.PanelState.TRACKING) {
				if (Math.abs(panel.trackX - fX) < Math.abs(panel.trackX - tX)) {
					panel.opened = !panel.opened;
					tX = fX;
				}
				fX = (int) panel.trackX;
			} else if (panel.state == DeviceListPanel.PanelState.FLYING) {
				fX = (int) panel.trackX;
			}

			if (panel.state == DeviceListPanel.PanelState.FLYING && panel.linearFlying)
				dur = Math.max((int) (1000 * Math.abs((tX - fX) / panel.flingVelocity)), 20);
			else
				dur = (panel.animationDuration * Math.abs(tX - fX)) / panel.contentWidth;
		}

		panel.trackX = panel.trackY = 0;

		// A zero duration means no distance is left, so the animation is skipped and the end state
		// is applied directly.
		if (dur == 0) {

			panel.state = DeviceListPanel.PanelState.READY;

			if (panel.opened)
				panel.contentView.setVisibility(View.GONE);

			panel.updateBackground();

		} else {

			TranslateAnimation anim = new TranslateAnimation(fX, tX, fY, tY);
			anim.setDuration(dur);

			anim.setAnimationListener(panel.animationListener);

			if (panel.state == DeviceListPanel.PanelState.FLYING && panel.linearFlying)
				anim.setInterpolator(new LinearInterpolator());
			else if (panel.interpolator != null) {
				anim.setInterpolator(panel.interpolator);
			}
			panel.startAnimation(anim);
		}

	}

}
