/*
 * Declares the contract between playback logic and a control view. The view is obtained with
 * getView, receives state through the show and setter methods, and reports user input back through
 * the Listener passed to setListener.
 */
package com.lenovo.ms.player.media;

import android.view.View;

public interface PlayerControl {
    /**
     * handleTouchUp is the only callback that returns a value; the others are notifications.
     */
    public interface Listener {
        boolean handleTouchUp();
        void onSeekStart();
        void onReplay();
        void onBack();
        void onControlsHidden();
        void onZoom();
        void onPlay();
        void onPrevious();
        void onPauseRequest();
        void onComplete();
        void onSeekTo(int time);
        void onNext();
        void onSeekEnd(int time);
        void onSwipeUp();
        void onSwipeDown();
        void onPlayToClick(View view);
        void onControlsShown();
    }

    void setListener(Listener l);

    View getView();

    void setLaunchMode(String launchMode);

    void setZoomBackground(int color);

    void showError(String message);

    void setMediaTitle(String title);

    void setMute(boolean mute, int volume);

    void setEnablePlayToMode(boolean enabled);

    void setCanReplay(boolean replay);

    void releaseViews();

    void showControls();

    void showEnded();

    void showLoading();

    void showPaused();

    void setTimes(int position, int duration);

    void showPlaying();
}
