package com.lenovo.ms.player.gadget;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

class DeviceListPanelTouchListener implements View.OnTouchListener {
    final DeviceListPanel panel;
    boolean touchActive = false;

    DeviceListPanelTouchListener(DeviceListPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (panel.state == DeviceListPanel.PanelState.ANIMATING) {
            return false;
        }
        // Single-pointer events are never acted on.
        if (event.getPointerCount() > 1) {
            switch (event.getAction()) {
            case MotionEvent.ACTION_POINTER_2_DOWN:{
                if (panel.attached) {
                    panel.bringToFront();
                }    
                touchActive = true;
                break;
            }
            case MotionEvent.ACTION_POINTER_2_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                // touchActive makes the click and broadcast happen once per second-pointer press,
                // even though moves keep arriving.
                if (touchActive) {
                    touchActive = false;
                    panel.handleView.performClick();
                    Intent i = new Intent("com.lenovo.ms.renderserver.intent.action.command.PAUSE");
                    i.setType("video/*");
                    Context context = panel.slidingView.getContext();
                    context.sendBroadcast(i);
                }
                break;
            }
        }

        // Returning false leaves every event to the view's own handling, so this listener only
        // observes.
        return false;
    }
}
