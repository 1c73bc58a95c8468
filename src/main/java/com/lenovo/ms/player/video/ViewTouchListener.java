package com.lenovo.ms.player.video;

import android.view.MotionEvent;
import android.view.View;

class ViewTouchListener implements View.OnTouchListener {
    final VideoPlaybackController owner;

    ViewTouchListener(VideoPlaybackController owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch goes to deviceFinder first, then shows the controls. Returning true consumes
        // the event, so views underneath never receive it.
        this.owner.deviceFinder.onTouchEvent(event);
        if (this.owner.controller != null) {
            this.owner.controller.showControls();
        }
        return true;
    }
}
