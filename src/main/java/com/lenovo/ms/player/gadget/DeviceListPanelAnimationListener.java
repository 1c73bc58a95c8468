/*
 * Moves DeviceListPanel's state to ANIMATING while a slide runs and back to READY when it ends,
 * then hides the sliding view if the panel finished opened and refreshes the handle;
 * DeviceListPanelTouchListener ignores touches while the state is ANIMATING.
 */
package com.lenovo.ms.player.gadget;

import android.view.View;
import android.view.animation.Animation;

class DeviceListPanelAnimationListener implements Animation.AnimationListener {
    final DeviceListPanel panel;

    DeviceListPanelAnimationListener(DeviceListPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        panel.state = DeviceListPanel.PanelState.ANIMATING;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        panel.state = DeviceListPanel.PanelState.READY;
        if (panel.opened) {
            panel.slidingView.setVisibility(View.GONE);
        }
        panel.updateHandle();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    } 
}
