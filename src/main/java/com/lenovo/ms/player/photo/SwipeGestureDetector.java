package com.lenovo.ms.player.photo;

import android.view.MotionEvent;

/**
 * Splits a touch stream into down, move and up (a cancel counts as up).
 */
class SwipeGestureDetector {
    interface Listener {
        void onDown(MotionEvent event);

        void onMove(MotionEvent event);

        void onUp(MotionEvent event);
    }

    private final Listener listener;

    SwipeGestureDetector(Listener listener) {
        this.listener = listener;
    }

    void onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                listener.onDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                listener.onMove(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                listener.onUp(event);
                break;
            default:
                break;
        }
    }
}
