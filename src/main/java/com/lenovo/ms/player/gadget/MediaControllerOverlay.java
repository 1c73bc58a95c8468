/*
 * Draws a playback control overlay over a video: a translucent bottom strip, a top bar, control
 * buttons, a time bar, a loading spinner and an error message. A PlaybackState field drives the
 * behaviour. Each show* method sets the state and calls showView(), which chooses between the
 * error and loading views and then calls showControls(). showControls() starts a 5-second
 * auto-hide through the handler, but only while PLAYING. A touch release can instead start a
 * fade-out whose end calls hideControls(). Events from the child widgets and from gestures are
 * forwarded to the Listener, and most of these forwards do not check it for null, so setListener()
 * must be called before the user interacts.
 */
package com.lenovo.ms.player.gadget;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.ms.LocalPlayerResProxy;
import com.lenovo.ms.player.control.SwipeGestureHandler;
import com.lenovo.ms.player.media.PlayerControl;

public class MediaControllerOverlay extends FrameLayout implements Animation.AnimationListener,
        SwipeGestureHandler.SwipeListener, PlayerControl, ControlButton.ControlCallback,
        TimeBar.TimeBarListener, TopView.TopViewListener {

    /**
     * The delay in milliseconds passed to postDelayed() by scheduleHide().
     */
    private static final int DEFAULT_CONTROL_HIDE_TIME = 5000; // 5 seconds

    private final Handler handler;
    /**
     * Posted by scheduleHide() and removed by cancelHide(); the same instance is needed so that
     * removeCallbacks() can find it.
     */
    private final Runnable hideRunnable;
    private final SwipeGestureHandler gestureHelper;
    private final FrameLayout.LayoutParams wrapLayoutParams;
    private final FrameLayout.LayoutParams fillLayoutParams;
    
    private Animation fadeOutAnimation;
    private View backgroundView;
    private LinearLayout loadingLayout;
    private TopView topView;
    private ControlButton controlButton;
    private TimeBar timeBar;
    private TextView errorView;
    private Listener listener;
    private PlaybackState playbackState;
    /**
     * Checked in handleTapAction(): when it is false, tapping an ENDED video does nothing.
     */
    private boolean canReplay = true;

    /**
     * The last view passed to showView(). onLayout() centers it unless it is controlButton.
     */
    private View activeView;
    private boolean controlsHidden;

    public MediaControllerOverlay(Context context) {
        super(context);
        
        // 监听滑动事件
        gestureHelper = new SwipeGestureHandler(context);
        gestureHelper.setSwipeListener(this);

        // The overlay starts in LOADING, so scheduleHide() does not post a hide until
        // showPlaying() is called.
        playbackState = PlaybackState.LOADING;
        wrapLayoutParams = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        fillLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // 半透明黑色背景
        backgroundView = new View(context);
        backgroundView.setBackgroundColor(context.getResources().getColor(LocalPlayerResProxy.get_video_color_darker_transparent()));
		// In a FrameLayout, children added later are drawn on top, so the error view, added last,
		// covers everything else.
		addView(backgroundView, fillLayoutParams);

        // 顶部Top控制条
        topView = new TopView(context, this);
        topView.setBackgroundColor(context.getResources().getColor(LocalPlayerResProxy.get_video_color_darker_transparent()));
		addView(topView, fillLayoutParams);

        // 底部控制按钮
		controlButton = new ControlButton(context, this);
		addView(controlButton, fillLayoutParams);

        // 底部进度条
        timeBar = new TimeBar(context, this);
		addView(timeBar, wrapLayoutParams);

        // 资源下载中
        loadingLayout = new LinearLayout(context);
		loadingLayout.setOrientation(LinearLayout.VERTICAL);
		loadingLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		ProgressBar spinner = new ProgressBar(context);
		spinner.setIndeterminate(true);
		loadingLayout.addView(spinner, wrapLayoutParams);
        
		addView(loadingLayout, wrapLayoutParams);

        // 播放错误
        errorView = new TextView(context);
		errorView.setGravity(Gravity.CENTER);
		errorView.setBackgroundColor(0xCC000000);
		errorView.setTextColor(0xFFFFFFFF);
		addView(errorView, fillLayoutParams);

        // 控制条隐藏任务
        handler = new Handler();
        hideRunnable = new MediaControllerOverlayTask(this);

        // 控制条fade out动画
        fadeOutAnimation = AnimationUtils.loadAnimation(context,
        		LocalPlayerResProxy.get_video_anim_msvideo_player_out());

        // Connects the fade-out to onAnimationEnd(), which finishes the hide by calling
        // hideControls().
        fadeOutAnimation.setAnimationListener(this);
        
		this.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The listener is still null here, so the initial hide sends no onControlsHidden callback.
        hideControls();
    }

    /**
     * The offsets are half of the free space. For example, with l=0, r=1080 and a width of 200,
     * hw=440, so the view spans 440 to 640.
     */
    private void layoutCentered(View view, int l, int t, int r, int b) {
        int w = view.getMeasuredWidth();
        int h = view.getMeasuredHeight();
        int hw = (r - l - w) / 2;
        int hh = (b - t - h) / 2;
        view.layout(hw, hh, hw + w, hh + h);
    }

    /**
     * Compares by identity; used to avoid adding a view twice or removing one that is not
     * attached.
     */
    private boolean hasChildView(View view) {
    	int childCount = this.getChildCount();
    	for (int i = 0; i < childCount; i++) {
	    	View child = this.getChildAt(i);
	    	if (child == view) {
	    		return true;
	    	}
    	}
    	return false;
    }

    /**
     * Only error and loading views toggle here; any other view hides both. INVISIBLE keeps their
     * layout space. showControls() then shows the controls.
     */
    private void showView(View view) {
        activeView = view;
        if (errorView != null) {
        	errorView.setVisibility(activeView == errorView ? VISIBLE : INVISIBLE);
        }
        if (loadingLayout != null) {
        	loadingLayout.setVisibility(activeView == loadingLayout ? VISIBLE : INVISIBLE);
        }

        showControls();
    }

    private void animateOutView(View view) {
        // Only visible views are animated; views that are already hidden are skipped.
        if (view.getVisibility() == VISIBLE) {
            view.startAnimation(fadeOutAnimation);
        }
    }

    final void animateOutControls() {
        animateOutView(timeBar);
        animateOutView(topView);
        animateOutView(controlButton);
    }

    private void updateControlsVisibility() {
        // Also returns after releaseViews() has nulled the child views.
        if (controlsHidden || backgroundView == null || timeBar == null) {
        	return;
        }

        backgroundView.setVisibility(VISIBLE);
        timeBar.setVisibility(VISIBLE);

        // PAUSED shows the play background; every other state shows the pause background.
        if (playbackState == PlaybackState.PAUSED) {
            controlButton.setPlaybackground();
        } else {
        	controlButton.setPausebackground();
        }
        requestLayout();
    }

    @Override
    public void onSwipeDown() {
    }

    @Override
    public void onSeekEnd(int time) {
        // 用户滑动进度条，重新计时自动隐藏控制条
        scheduleHide();
        // Releasing the seek bar restarts the auto-hide timer before the seek is forwarded.
        listener.onSeekEnd(time);
    }


    @Override
    public void onPlayToClick(View view) {
        // Playback is paused before the play-to click is handed to the listener.
        listener.onPauseRequest();
        listener.onPlayToClick(view);

    }

    @Override
    public void showError(String error) {
        playbackState = PlaybackState.ERROR;
        // The padding is one sixth of the measured width on each side, so a width of 1080 gives
        // 180.
        int pad = (int) (getMeasuredWidth() * 0.16666667f);
        errorView.setPadding(pad, 10, pad, 10);
        errorView.setText(error);
        showView(errorView);
    }

    @Override
    public void onSeekTo(int time) {
        // Auto-hide is cancelled while the user drags, so the controls stay up mid-seek;
        // onSeekEnd() schedules it again.
        cancelHide();
        listener.onSeekTo(time);
    }

    @Override
    public void cancelHide() {
        // Drops any pending hide and detaches running fade-outs. The null checks cover the period
        // after releaseViews().
        handler.removeCallbacks(hideRunnable);
        if (backgroundView != null && timeBar != null && topView != null && controlButton != null) {
            backgroundView.setAnimation(null);
            timeBar.setAnimation(null);
            topView.setAnimation(null);
            controlButton.setAnimation(null);
        }        
    }

    @Override
    public void scheduleHide() {
        cancelHide();
        // Only PLAYING hides the controls automatically; when paused, ended, loading or in error
        // they stay until hidden explicitly.
        if (playbackState == PlaybackState.PLAYING) {
            handler.postDelayed(hideRunnable, DEFAULT_CONTROL_HIDE_TIME);
        }
    }

    @Override
    public void onNext() {
		listener.onNext();
    }

    @Override
    public void handleTapAction() {
        // ENDED replays if allowed, PAUSED plays and PLAYING requests a pause; LOADING and ERROR
        // only refresh the controls.
        if (playbackState == PlaybackState.ENDED) {
        	if (canReplay) {
				listener.onReplay();
        	}
        } else if (playbackState == PlaybackState.PAUSED) {
            listener.onPlay();
        } else if (playbackState == PlaybackState.PLAYING) {
			listener.onPauseRequest();
        }
        // whether playing or paused, show controls
        updateControlsVisibility();
    }

    @Override
    public void onPrevious() {
    	listener.onPrevious();
    }

    @Override
    public void onBack() {
        listener.onBack();
    }

    @Override
    public void onZoom() {
        listener.onZoom();
    }

    public ControlButton getControlButton() {
        return controlButton;
    }

    @Override
    public void onSwipeUp() {
        listener.onSwipeUp();
    }

    @Override
    public View getView() {
        return this;
    }


    public void hideControls() {
    	// onControlsHidden fires only on a shown-to-hidden change. Focus is taken so onKeyDown can
    	// show the controls again.
    	boolean lastControlsHidden = controlsHidden;

        controlsHidden = true;

        // topView and controlButton are not hidden one by one; making the whole overlay INVISIBLE
        // hides them.
        loadingLayout.setVisibility(View.INVISIBLE);
        backgroundView.setVisibility(INVISIBLE);
        timeBar.setVisibility(INVISIBLE);
        setVisibility(INVISIBLE);
        setFocusable(true);
        requestFocus();

        if (listener != null && lastControlsHidden != controlsHidden) {
        	listener.onControlsHidden();
        }
    }

    @Override
    public void releaseViews() {
        // The pending hide is dropped before the child views are nulled. onLayout(),
        // hideControls(), setTimes() and setMute() use these fields without checks, so they must
        // not run after this.
        cancelHide();

        //recycle view
        backgroundView = null;
        topView.release();
        topView = null;
        controlButton.release();
        controlButton = null;
        timeBar = null;
        loadingLayout = null;
        errorView = null;    
        fadeOutAnimation = null;
    }

    @Override
    public void onSeekStart() {
        cancelHide();
        listener.onSeekStart();
    }

    @Override
    public void showControls() {
    	// Mirrors hideControls(): onControlsShown() fires only on a hidden-to-shown change, and
    	// focusability is dropped while the controls are shown.
    	boolean lastControlsHidden = controlsHidden;

        controlsHidden = false;
        updateControlsVisibility();
        setVisibility(VISIBLE);
        setFocusable(false);

        if (listener != null && lastControlsHidden != controlsHidden) {
        	listener.onControlsShown();
        }
        // Each show restarts the auto-hide timer, which only runs while PLAYING.
        scheduleHide();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Reached when the fade-out started by animateOutControls() ends.
        hideControls();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key pressed while the controls are hidden shows them; the key is still passed on to
        // super.
        if (controlsHidden) {
            showControls();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Example: with barHeight=60, controlHeight=50 and bottom=1000, the background spans 870
        // to 1000, the time bar 900 to 950 and the buttons 950 to 1000. The top bar's bottom edge
        // is barHeight itself, not top plus barHeight.
        int barHeight = timeBar.getBarHeight();
        topView.layout(left, top, right, barHeight);
        backgroundView.layout(left, bottom - barHeight - (barHeight + 10), right, bottom);
        int controlHeight = timeBar.getControlHeight(); //todo: 能否合并layout
        timeBar.layout(left, bottom - controlHeight * 2, right, bottom - controlHeight);
		controlButton.layout(left, bottom - controlHeight, right, bottom);

        if (activeView != null && activeView != controlButton) {
            layoutCentered(activeView, left, top, right, bottom);
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // Measures the children so that the measured sizes read by layoutCentered() and the time
        // bar heights are current in onLayout().
        measureChildren(widthSpec, heightSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When the FrameLayout consumes the event, the gesture helper and the show/hide logic are
        // skipped.
        if (super.onTouchEvent(event)) {
        	return true;
        }

        gestureHelper.onTouchEvent(event);

        // While hidden, any touch shows the controls. While shown, ACTION_DOWN cancels the
        // auto-hide, and ACTION_UP fades the controls out unless the listener's handleTouchUp()
        // returns true.
        if (controlsHidden) {
            showControls();
        } else {
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cancelHide();
                break;
            case MotionEvent.ACTION_UP:
				if (!listener.handleTouchUp()) {
                    cancelHide();
                    animateOutControls();
                }
                break;
            default:
                break;
            }
        }
        // Always returns true, so the overlay receives the rest of the gesture.
        return true;
    }

    @Override
    public void showEnded() {
        playbackState = PlaybackState.ENDED;
        // Passing controlButton makes both the error and loading views invisible.
        showView(controlButton);
    }

    @Override
    public void showLoading() {
        playbackState = PlaybackState.LOADING;
        showView(loadingLayout);
    }

    @Override
    public void showPaused() {
        playbackState = PlaybackState.PAUSED;
        showView(controlButton);
    }

    @Override
    public void showPlaying() {
        playbackState = PlaybackState.PLAYING;
        showView(controlButton);
    }

	/**
	 * Adds or removes the bottom views instead of changing their visibility. A re-added view goes
	 * to the end of the child list and is drawn above the views added earlier.
	 */
	public void setBottomViewVisibility(int visibility) {
		if (visibility == View.VISIBLE) {
			if (!hasChildView(backgroundView)) {
				addView(backgroundView, fillLayoutParams);
			}
			if (!hasChildView(controlButton)) {
				addView(controlButton, fillLayoutParams);
			}
			if (!hasChildView(timeBar)) {
				addView(timeBar, wrapLayoutParams);
			}
		} else {
			if (hasChildView(backgroundView)) {
				removeView(backgroundView);
			}
			if (hasChildView(controlButton)) {
				removeView(controlButton);
			}
			if (hasChildView(timeBar)) {
				removeView(timeBar);
			}
		}
	}

    @Override
    public void setCanReplay(boolean canReplay) {
        this.canReplay = canReplay;
    }

    @Override
    public void setEnablePlayToMode(boolean isTvAvaliable) {
        if (controlButton != null) {
            controlButton.setVisiblePlayToMode(isTvAvaliable);
        }
    }

    @Override
	public void setLaunchMode(String mode) {
		controlButton.setLaunchMode(mode);
	}

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setMediaTitle(String mediaTitle) {
        if (null != topView) {
	        if (null != mediaTitle) {
	        	topView.setTitle(mediaTitle);
	        } else {
	        	// A null title removes the top bar from layout with GONE instead of showing an
	        	// empty bar.
	        	topView.setVisibility(View.GONE);
	        }
        }
    }

    @Override
    public void setMute(boolean muted, int num) {
    	controlButton.setVolume(muted, num);
    }

    @Override
    public void setTimes(int currentTimes, int totalTimes) {
        timeBar.setTime(currentTimes, totalTimes);
    }

	public void setTopViewVisibility(int visibility) {
		if (visibility == View.VISIBLE) {
			if (!hasChildView(topView)) {
				addView(topView, fillLayoutParams);
			}
		} else {
			if (hasChildView(topView)) {
				removeView(topView);
			}
		}
	}

    @Override
	public void setZoomBackground(int zoom) {
		controlButton.setZoomBackground(zoom);
	}

    private enum PlaybackState {
        LOADING, //资源下载中
        PLAYING, //正在播放资源
        PAUSED,  //暂停播放资源
        ENDED,   //停止播放资源
        ERROR,   //播放失败
    }
}
