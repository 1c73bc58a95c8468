/*
 * Extends SurfaceView to wrap a MediaPlayer, keeping the player's actual state in playState apart
 * from the requested state in targetState. A start or seek requested before preparation is
 * therefore recorded in targetState and seekWhenReady. setVideoURI stores the URI and calls
 * openVideo, which builds a player only once both the URI and surfaceHolder exist, attaches
 * listener objects constructed with this view, and prepares asynchronously. onMeasure sizes the
 * view from the video dimensions using one of four display modes, which toggleDisplayMode cycles,
 * and passes the mode to the activity's controller. The constructors require the context to be a
 * MovieActivity.
 */
package com.lenovo.ms.player.video;

import android.content.Context;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.Map;

public class VideoView extends SurfaceView {
	private final String TAG = "VideoView";

	/**
	 * Reset to 0 in openVideo; getBufferPercent reports it only while a player exists.
	 */
	int bufferPercent;

	int videoWidth;
	int videoHeight;
	/**
	 * Set by resetPlayer(false) and cleared by openVideo after it has released the old player.
	 */
	public boolean released;

	// all possible internal states
	int lastPlayState;
	private static final int STATE_ERROR = -1;
	int playState = STATE_IDLE;

	private Uri videoUri;

	// Listeners for the completion events for the MediaPlayer instance.
	MediaPlayer.OnCompletionListener onCompletionListener;
	MediaPlayer.OnErrorListener onErrorListener;

	/**
	 * Cached duration; -1 means unknown and forces the next getDuration to query the player.
	 */
	private int duration;

	// seek position requested before the player was ready
	int seekWhenReady;
	
	// Listeners for all the events from the MediaPlayer instance.
	private final MediaPlayer.OnBufferingUpdateListener bufferingListener = new VideoBufferingListener(this);

	private final MediaPlayer.OnCompletionListener completionListener = new VideoCompletionListener(this);
	// all possible external states
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	int lastState;
	// 控制暂停
	boolean canPause;
	// 控制快退
	boolean canSeekBack;
	// 控制快进
	boolean canSeekForward;
	private final MediaPlayer.OnErrorListener errorListener = new VideoErrorListener(this);

	/**
	 * While false, getDisplayMode returns the stored displayMode unchanged.
	 */
	private boolean userSizing = false;

	MediaPlayer mediaPlayer = null;
	private final MediaPlayer.OnPreparedListener preparedListener = new VideoPreparedListener(this);

	private final MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new VideoSizeListener(this);
	SurfaceHolder surfaceHolder = null;

	private final SurfaceHolder.Callback surfaceCallback = new VideoSurfaceCallback(this);
	int targetState = STATE_IDLE;

	private static final int STATE_IDLE = 0;
	MediaPlayer.OnPreparedListener onPreparedListener;

	/**
	 * Display mode 1 is the original size shrunk to fit, 2 is double size shrunk to fit, 3 fits
	 * the view with the aspect ratio kept, and 4 is a fixed 1280x752 or 752x1280 size.
	 */
	private int displayMode = 1;
	Handler handler = new VideoHandler(this);

	/**
	 * Posted 500 ms after each startPlayback call.
	 */
	private final Runnable progressUpdater = new HandlerPostRunnable(this);
	
	Context context;
	MovieActivity activity;
	/**
	 * With clearTargetState true the requested state is also reset to idle. With clearTargetState false, released is set
	 * even when no player existed; openVideo clears it again right away.
	 */
	void resetPlayer(boolean clearTargetState) {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			playState = STATE_IDLE;
			if (clearTargetState) {
				targetState = STATE_IDLE;
			}
		}
		if (!clearTargetState) {
			released = true;
		}
	}
	
	private void setDisplayMode(int displayMode) {
		this.displayMode = displayMode;
	}

	// Lets the listener classes reset the private player
	static void accessResetPlayer(VideoView view, boolean clearTargetState) {
		view.resetPlayer(clearTargetState);
	}

	public VideoView(Context context) {
		super(context);
		initVideoView();
		this.context = context;
		// The cast throws ClassCastException when the view is created with any other kind of
		// context.
		activity=(MovieActivity) context;
	}

	public VideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		initVideoView();
		this.context = context;
		activity=(MovieActivity) context;
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initVideoView();
		this.context = context;
		activity=(MovieActivity) context;
	}

	private void initVideoView() {
		videoWidth = 0;
		videoHeight = 0;
		getHolder().addCallback(surfaceCallback);
		// Push-buffer surfaces are the type MediaPlayer needs to render video on older platform
		// versions.
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
		playState = STATE_IDLE;
		targetState = STATE_IDLE;
	}

	/**
	 * True only for a player that is not in the error, idle or preparing state.
	 */
	private boolean isInPlaybackState() {
		return mediaPlayer != null && (playState != STATE_ERROR) && (playState != STATE_IDLE)
				&& (playState != STATE_PREPARING);
	}

	final void openVideo() {
		if ((videoUri != null) && (surfaceHolder != null)) {
			// Releases any previous player but keeps targetState, so a requested start or pause
			// carries over to the new player.
			resetPlayer(false);
			released = false;
			try {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnPreparedListener(preparedListener);
				mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
				// Forces getDuration to query the new player instead of reusing the old video's
				// value.
				duration = -1;
				mediaPlayer.setOnCompletionListener(completionListener);
				mediaPlayer.setOnErrorListener(errorListener);
				mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
				bufferPercent = 0;
				mediaPlayer.setDataSource(context, videoUri);
				mediaPlayer.setDisplay(surfaceHolder);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setScreenOnWhilePlaying(true);
				// Returns at once. Until the state leaves PREPARING, position and duration queries
				// return their defaults.
				mediaPlayer.prepareAsync();
				playState = STATE_PREPARING;
			} catch (IOException ex) {

				// Open failures are routed through the same error listener as player-reported
				// errors, using MEDIA_ERROR_UNKNOWN with extra 0.
				Log.w(TAG, "Unable to open content: " + videoUri, ex);
				playState = STATE_ERROR;
				targetState = STATE_ERROR;

				errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
				return;

			} catch (IllegalArgumentException ex) {

				playState = STATE_ERROR;
				targetState = STATE_ERROR;

				errorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
				return;

			}
		}
	}

	public int getBufferPercent() {
		return mediaPlayer != null ? bufferPercent : 0;
	}

	/**
	 * For example, seekTo(30000) while preparing only stores 30000 in seekWhenReady. In a playback
	 * state it seeks at once and clears the pending value.
	 */
	public void seekTo(int msec) {
		if (isInPlaybackState()) {
			mediaPlayer.seekTo(msec);
			seekWhenReady = 0;
		} else {
			seekWhenReady = msec;
		}
	}

	public int getCurrentPosition() {

		if (isInPlaybackState()) {
			return mediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	public int getPlayState() {
		return playState;
	}

	/**
	 * Caches the first positive duration. Outside a playback state it returns -1 and clears the
	 * cache.
	 */
	public int getDuration() {
		if (isInPlaybackState()) {
			if (duration > 0) {
				return duration;
			}
			duration = mediaPlayer.getDuration();
			return duration;
		}
		duration = -1;
		return duration;
	}

	/**
	 * Uses a 752x1280 panel, swapped to 1280x752 in landscape. In landscape a 640x360 video fits
	 * within half the panel (640 by 376) and gets mode 2, while a 1280x720 video gets mode 3.
	 */
	public int getDisplayMode() {
		int w = 752; 
		int h = 1280;
		if (!userSizing) {
			return displayMode;
		}
		// If the video size is still unknown, use mode 1.
		if (videoWidth <= 0 || videoHeight <= 0) {
			return 1;
		}
		// Pick the doubled mode for small videos, else the fitted mode.
		Configuration config = getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			int temp = w;
			w = h;
			h =temp;
		}
		
		if (videoWidth <= w / 2 && videoHeight <= h / 2) {
			return 2;
		} else {
			return 3;
		}
	}

	public boolean isPlaying() {
		return isInPlaybackState() && mediaPlayer.isPlaying();
	}

	public void pausePlayback() {
		if (isInPlaybackState()) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				playState = STATE_PAUSED;
			}
		}
		// The pause request is recorded even when no player is ready yet.
		targetState = STATE_PAUSED;
	}

	public void reopenVideo() {

		openVideo();
	}

	public void restartVideo() {

		openVideo();
	}

	public void startPlayback() {
		if (isInPlaybackState()) {
			mediaPlayer.start();
			handler.postDelayed(progressUpdater, 500);
			playState = STATE_PLAYING;
		}
		// The start request is recorded even when the player is still preparing.
		targetState = STATE_PLAYING;
	}

	/**
	 * Unlike resetPlayer, this calls stop first and leaves released untouched.
	 */
	public void stopPlayback() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			playState = STATE_IDLE;
			targetState = STATE_IDLE;
		}
	}

	/**
	 * Keeps targetState and marks the view released.
	 */
	public void releaseSilently() {
		resetPlayer(false);
	}

	/**
	 * A small video cycles through modes 1, 2, 3, 4 and back to 1; a video no larger than the
	 * panel cycles 1, 3, 4 and back to 1; a larger video alternates between 1 and 4. For example,
	 * in landscape a 1920x1080 video only toggles between 1 and 4.
	 */
	public void toggleDisplayMode() {
		int w = 752;
		int h = 1280;
		Configuration config = getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			int temp = w;
			w = h;
            h =temp;
		}
		if (videoWidth <= w / 2 && videoHeight <= h / 2) {
			// If this is the initial toggle, just increment.
			this.setDisplayMode(getDisplayMode() + 1);
		} else if (videoWidth <= w && videoHeight <= h) {
			if (getDisplayMode() == 1) {
				this.setDisplayMode(3);
			} else {
				this.setDisplayMode(getDisplayMode() + 1);
			}
		} else {
			// Video larger than the panel: switch between modes 1 and 4.
			if (getDisplayMode() == 1) {
				this.setDisplayMode(4);
			} else {
				this.setDisplayMode(1);
			}
		}

		// Set userSizing to false, so the selected mode is used as is.
		userSizing = false;
		// Wraps the mode that follows 4 back to 1.
		if (getDisplayMode() > 4) {
			this.setDisplayMode(1);
		}
		// Triggers onMeasure so the new mode takes effect.
		requestLayout();
		invalidate();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back, volume, menu and call keys are always left to the default handling.
		boolean isKeyCodeSupported = keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_VOLUME_UP
				&& keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_MENU
				&& keyCode != KeyEvent.KEYCODE_CALL && keyCode != KeyEvent.KEYCODE_ENDCALL;

		if (isInPlaybackState() && isKeyCodeSupported) {
			if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
				if (mediaPlayer.isPlaying()) {
					pausePlayback();
				} else {
					startPlayback();
				}

				return true;
			} else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
				if (mediaPlayer.isPlaying()) {
					pausePlayback();
				}

				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Starts from getDefaultSize with the video size as the desired size, then narrows it by
	 * display mode. In mode 3, a 640x480 video in a 1280x752 space gives 640*752 < 480*1280, so
	 * the width becomes 752*640/480 = 1002 and the result is 1002x752.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int mVideoWidth = videoWidth;
		int mVideoHeigth = videoHeight;
		int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
		int height = getDefaultSize(mVideoHeigth, heightMeasureSpec);

		switch (getDisplayMode()) {
		case 2:
			// Doubled video size, shrunk to fit with the aspect ratio kept.
			int dHeight = mVideoHeigth * 2;
			int dWidth = mVideoWidth * 2;
			// For example, a 320x240 video doubles to 640x480; that fits in 1280x752, so it is
			// used as is.
			if (mVideoWidth > 0 && mVideoHeigth > 0) {

				if (height >= dHeight && width >= dWidth) {
					width = dWidth;
					height = dHeight;
				} else if (dWidth * height > width * dHeight) {
					height = width * dHeight / dWidth;
				} else if (dWidth * height < width * dHeight) {
					width = height * dWidth / dHeight;
				} else {
					Log.i(TAG, "aspect ratio is correct: " + width + "/" + height + "=" + dWidth + "/" + dHeight);
				}
			}
			break;
		case 3:
			// Fit the panel with the aspect ratio kept.
			if (mVideoWidth <= 0 || mVideoHeigth <= 0) {
				break;
			}
			if (mVideoWidth * height > mVideoHeigth * width) {
				height = width * mVideoHeigth / mVideoWidth;
			} else if (mVideoWidth * height < mVideoHeigth * width) {
				width = height * mVideoWidth / mVideoHeigth;
			}
			break;
		case 4: {
			// Fixed panel size, depending on the orientation.
			Configuration config = getResources().getConfiguration();
			if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				width = 1280;
				height = 752;
			} else {
				width = 752;
				height = 1280;
			}
			break;
		}
		case 1:
			// Original video size, shrunk to fit with the aspect ratio kept.
			if (mVideoWidth > 0 && mVideoHeigth > 0) {

				if (height >= mVideoHeigth && width >= mVideoWidth) {
					width = mVideoWidth;
					height = mVideoHeigth;
				} else if (mVideoWidth * height > mVideoHeigth * width) {
					height = width * mVideoHeigth / mVideoWidth;
				} else if (mVideoWidth * height < mVideoHeigth * width) {
					width = height * mVideoWidth / mVideoHeigth;
				} else {
					Log.i(TAG, "aspect ratio is correct: " + width + "/" + height + "=" + mVideoWidth + "/"
							+ mVideoHeigth);
				}
			}
			break;
		default:
			break;
		}
		Log.i(TAG, "setting size: " + width + 'x' + height);
		setMeasuredDimension(width, height);
		// The controller is null in remote mode, so this step is skipped there.
		if (activity.getController() != null) {
			activity.getController().setBackgroundColor(getDisplayMode());
		}
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		onCompletionListener = listener;
	}

	public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
		onErrorListener = listener;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
		this.onPreparedListener = onPreparedListener;
	}

	public void setVideoPath(String videoPath) {
		setVideoURI(Uri.parse(videoPath));
	}

	public void setVideoURI(Uri videoUri) {
		setVideoURI(videoUri, null);
	}

	/**
	 * Clears any pending seek so it does not apply to the new video, then opens it and requests a
	 * new layout.
	 */
	public void setVideoURI(Uri videoUri, Map<String, String> headers) {
		this.videoUri = videoUri;
		seekWhenReady = 0;
		openVideo();
		requestLayout();
		invalidate();
	}
}
