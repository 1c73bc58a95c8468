/*
 * Works out and starts one slide of DeviceListPanel's content. From orientation, position, the
 * opened flag and the current state it picks start and end offsets, a duration and an
 * interpolator. It then either finishes at once with no animation or starts a TranslateAnimation
 * whose listener completes the slide. opened is settled here before any animation runs, and
 * translateX and translateY are reset to 0.
 */
package com.lenovo.ms.player.gadget;

import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

class DeviceListPanelSlideTask implements Runnable {
    final DeviceListPanel panel;

    DeviceListPanelSlideTask(DeviceListPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        int dx = 0;
        int dy = 0;
        int fromX = 0;
        int toX = 0;
        int fromY = 0;
        int toY = 0;
        int duration = 0;

        // A fling recomputes opened: at positions 0 and 2 it becomes true for velocity 0 or below,
        // at other positions true for velocity above 0.
        if (panel.state == DeviceListPanel.PanelState.FLYING) {
            panel.opened = (panel.position == 0 || panel.position == 2)
                    ^ (panel.flingVelocity > 0);
        }
        // Orientation 1 slides the panel vertically, any other value horizontally.
        if (panel.orientation != 1) {
            // The offset is the full content width, negated at position 2, e.g. width 300 gives
            // 300, or -300 at position 2.
            dx = panel.contentWidth;
            if (panel.position == 2) {
                dx = -dx;
            }
            // With opened true the slide runs from 0 to dx, otherwise from dx back to 0.
            if (panel.opened) {
                toX = dx;
            } else {
                fromX = dx;
            }
            // During a drag the slide snaps to whichever end is nearer: translateX 50 with fromX 0
            // and toX 300 is nearer 0, so opened flips and toX becomes 0; either way the slide
            // then starts from the dragged offset.
            if (panel.state == DeviceListPanel.PanelState.TRACKING) {
                if (Math.abs(panel.translateX - fromX) < Math.abs(panel.translateX
                        - toX)) {
                    panel.opened = !panel.opened;
                    toX = fromX;
                }
                fromX = (int) panel.translateX;
            } else if (panel.state == DeviceListPanel.PanelState.FLYING) {
                fromX = (int) panel.translateX;
            }

            // Linear flings take distance over velocity, scaled to milliseconds and floored at 20
            // ms.
            if (panel.state == DeviceListPanel.PanelState.FLYING && panel.linearFlying) {
                duration = Math
                        .max((int) (Math.abs((toX - fromX) / panel.flingVelocity) * 1000f),
                                20);
            } else {
                // Otherwise animationDuration is scaled by the share of the width left to travel:
                // 400 ms with 150 of 300 left gives 400 * 150 / 300 = 200 ms, and no distance
                // gives 0.
                duration = panel.animationDuration * Math.abs(toX - fromX)
                        / panel.contentWidth;
            }
        } else {
            // Vertical slides mirror the horizontal case, using contentHeight and negating it at
            // position 0 instead of 2.
            dy = panel.contentHeight;
            if (panel.position == 0) {
                dy = -dy;
            }
            if (panel.opened) {
                toY = dy;
            } else {
                fromY = dy;
            }
            if (panel.state == DeviceListPanel.PanelState.TRACKING) {
                if (Math.abs(panel.translateY - fromY) < Math.abs(panel.translateY
                        - toY)) {
                    panel.opened = !panel.opened;
                    toY = fromY;
                }
                fromY = (int) panel.translateY;
            } else if (panel.state == DeviceListPanel.PanelState.FLYING) {
                fromY = (int) panel.translateY;
            }

            if (panel.state == DeviceListPanel.PanelState.FLYING && panel.linearFlying) {
                duration = Math
                        .max((int) (Math.abs((toY - fromY) / panel.flingVelocity) * 1000f),
                                20);
            } else {
                duration = panel.animationDuration * Math.abs(toY - fromY)
                        / panel.contentHeight;
            }
        }

        // Drag offsets are cleared whichever way the slide ends.
        panel.translateX = panel.translateY = 0;
        // Zero duration does at once what onAnimationEnd would do, without starting an animation.
        if (duration == 0) {
            panel.state = DeviceListPanel.PanelState.READY;
            if (panel.opened) {
                panel.slidingView.setVisibility(View.GONE);
            }
            panel.updateHandle();
        } else {
            TranslateAnimation translateAnimation = new TranslateAnimation(fromX,
                    toX, fromY, toY);
            translateAnimation.setDuration(duration);
            translateAnimation
                    .setAnimationListener(panel.animationListener);
            // Linear flings keep constant speed to match their velocity-based duration; other
            // slides use the panel's interpolator, or the animation's default when it is null.
            if (panel.state == DeviceListPanel.PanelState.FLYING && panel.linearFlying) {
                translateAnimation.setInterpolator(new LinearInterpolator());
            } else if (panel.interpolator != null) {
                translateAnimation.setInterpolator(panel.interpolator);
            }
            panel.startAnimation(translateAnimation);
        }
    } 
}
