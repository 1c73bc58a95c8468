/*
 * Hosts video playback in one of two modes chosen from the launching intent's action. A PLAY_TO or
 * NOTIFICATION_RESTORE_PLAY_TO action builds a PlayToVideoController for remote play. Any other
 * action builds a local VideoPlaybackController from the intent's EXTRA_STREAM URI list, its
 * "title" list and its "index". onNewIntent switches between the modes at runtime: PULL_BACK_PLAY
 * removes the remote view and restarts local playback, and other non-remote actions update the
 * local playlist. Lifecycle callbacks are forwarded to whichever controllers exist, with
 * remotePlayActive gating the local controller's pause and resume.
 */
package com.lenovo.ms.player.video;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.ms.LocalPlayerResProxy;
import com.lenovo.ms.player.control.PlaybackCommandReceiver;

import java.security.InvalidParameterException;
import java.util.ArrayList;

public class MovieActivity extends Activity {

	/**
	 * True while remote play is the current mode. It makes onPause and onResume skip the local
	 * controller, and it makes onBackPressed go back even when a device panel was open.
	 */
	private boolean remotePlayActive = false;
	private PlayToVideoController remoteController;
	private VideoPlaybackController controller;

	private View background;

	private ArrayList<Uri> streamUris = null;
	private ArrayList<String> titles = null;

	/**
	 * Read from EXTRA_FINISH_ON_COMPLETION with a default of true; the controller receives its
	 * negation.
	 */
	boolean finishOnCompletion;
	private View rootView;

	/**
	 * Throws InvalidParameterException when the intent is null, has no EXTRA_STREAM, or carries a
	 * null or empty URI list. On success it overwrites streamUris and titles; titles may still be
	 * null.
	 */
	private void validateIntent(Intent intent) {
		// Ensure the intent is not null
		if (intent == null) {
			throw new InvalidParameterException();
		}

		if (!intent.hasExtra(Intent.EXTRA_STREAM)) {
			throw new InvalidParameterException("intent no extra_stream");
		}

		streamUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

		if (streamUris == null || streamUris.size() <= 0) {
			throw new InvalidParameterException("intent  extra_stream content is null");
		}

		titles = intent.getStringArrayListExtra("title");
	}

	/**
	 * Reads the playlist, titles and start index (default 0), then builds the local controller.
	 * Validation runs only for intents that PlaybackCommandReceiver.isLaunchPlayerIntent accepts.
	 */
	private void startLocalPlayback(Intent intent, Bundle bundleInstance) {
		streamUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		titles = intent.getStringArrayListExtra("title");

		int index = intent.getIntExtra("index", 0);

		if (PlaybackCommandReceiver.isLaunchPlayerIntent(intent)) {
			validateIntent(intent);
		}

		finishOnCompletion = intent.getBooleanExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, true);
		// The last flag is the negated finish-on-completion value. For example, an intent without
		// that extra gives finishOnCompletion true, so false is passed.
		controller = new ExitingMovieActivity(this, rootView, this, streamUris, titles, index, bundleInstance,
				!finishOnCompletion, intent);
	}

	/**
	 * Requires a non-null controller. The intent is handed to the controller first, then titles
	 * and playlist are replaced; the index defaults to 0.
	 */
	private void updateLocalPlayback(Intent intent) {
		controller.handleIntent(intent.getAction(), intent);
		streamUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		titles = intent.getStringArrayListExtra("title");

		int index = intent.getIntExtra("index", 0);

		controller.setTitles(titles);
		controller.setPlaylist(streamUris, index);
	}

	public VideoPlaybackController getController() {
		return controller;
	}

	/**
	 * The Boolean is unboxed, so a null argument throws NullPointerException.
	 */
	public void setBackgroundVisible(Boolean _visible) {
		if (_visible) {
			background.setVisibility(View.VISIBLE);
		} else {
			background.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// An open device panel is closed instead of going back, unless remote play is active
		if (controller == null || !controller.closeDevicePanel() || remotePlayActive) {
			// Gives the remote controller a chance to stop before the default back handling runs.
			if (remoteController != null) {
				remoteController.stopRemoteIfIdle();
			}

			super.onBackPressed();
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (controller != null) {
			controller.onConfigChanged(newConfig);
		}

		if (remoteController != null) {
			remoteController.onConfigurationChanged(newConfig);
		}
	}

	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		Log.i("MovieActivity", "onCreate");
		// Force landscape on screens no larger than 800x480
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		float width = metrics.widthPixels;
		float height = metrics.heightPixels;

		// Checks both orientations. A 480x800 portrait display passes the second test and is
		// locked to landscape; a 720x1280 display is left as is.
		if (width > height) {
			if (width <= 800 && height <= 480) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else {
			if (height <= 800 && width <= 480) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}

		// The layout must be set before the lookups below, because both controllers receive
		// rootView.
		setContentView(LocalPlayerResProxy.get_video_layout_msvideo_movie_view());
		rootView = findViewById(LocalPlayerResProxy.get_video_id_root());
		background = findViewById(LocalPlayerResProxy.get_video_id_movie_background_img());
		// Hidden until setBackgroundVisible(true) is called.
		background.setVisibility(View.GONE);

		String action = getIntent().getAction();
		if ("com.lenovo.ms.show.intent.action.PLAY_TO".equals(action)
				|| "com.lenovo.ms.show.intent.action.NOTIFICATION_RESTORE_PLAY_TO".equals(action)) {
			remoteController = new PlayToVideoController(rootView, this, getIntent());
			// No local controller is built in this branch, so controller stays null until a local
			// intent arrives.
			remotePlayActive = true;
		} else {
			this.startLocalPlayback(getIntent(), bundle);
			remotePlayActive = false;
		}
	}

	protected Dialog onCreateDialog(int id, Bundle args) {
		switch (id) {
		// Dialog id 10 shows the remote command failure message; both the OK button and cancelling
		// use listeners that are given this activity.
		case 10: {
			return new AlertDialog.Builder(this)
					.setMessage(LocalPlayerResProxy.get_play_to_remote_max_failed_to_command())
					.setPositiveButton(android.R.string.ok, new FinishOnClickListener(this))
					.setOnCancelListener(new FinishOnCancelListener(this)).create();
		}
		}

		// Any other id falls through to the one-argument super.onCreateDialog.
		return super.onCreateDialog(id);
	}

	/**
	 * Clears both lists and releases both controllers. Each controller field is set to null so
	 * that later null checks skip it.
	 */
	public void onDestroy() {
		Log.i("MovieActivity", "onDestroy");
		if (streamUris != null) {
			streamUris.clear();
		}
		if (titles != null) {
			titles.clear();
		}

		if (controller != null) {
			controller.release();
			controller = null;
		}
		if (remoteController != null) {
			remoteController.release();
			remoteController = null;
		}

		super.onDestroy();
	}

	protected void onNewIntent(Intent intent) {
		Log.i("MovieActivity", "onNewIntent");

		super.onNewIntent(intent);

		String action = intent.getAction();
		// Reset here and set back to true only by the two remote actions.
		this.remotePlayActive = false;

		if ("com.lenovo.ms.show.intent.action.PLAY_TO".equals(action)) {
			// 新建远程播放界面
			this.remotePlayActive = true;
			// PLAY_TO always discards the previous remote controller and builds a new one, whereas
			// the restore action below reuses an existing one.
			if (this.remoteController != null) {
				this.remoteController.release();
			}
			this.remoteController = new PlayToVideoController(rootView, this, intent);
		} else if ("com.lenovo.ms.show.intent.action.NOTIFICATION_RESTORE_PLAY_TO".equals(action)) {
			// 返回远程播放界面
			this.remotePlayActive = true;

			if (remoteController != null) {
				remoteController.handleIntent(intent);
			} else {
				remoteController = new PlayToVideoController(rootView, this, intent);
			}
		} else if ("com.lenovo.ms.show.intent.action.PULL_BACK_PLAY".equals(action)) {
			((ViewGroup) rootView).removeView(remoteController.getView());
			((ViewGroup) rootView).findViewById(LocalPlayerResProxy.get_video_id_videoview())
					.setVisibility(View.VISIBLE);
			// The old local controller is released first so that only one local controller exists
			// at a time.
			if (this.controller != null) {
				controller.release();
				controller = null;
			}
			this.startLocalPlayback(intent, null);
			// Requests the same transient music-stream focus as onStart, because playback resumes
			// locally here without a new onStart.
			AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
			am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
		}
		// 切换本地播放
		else {
			// No local controller yet: create one
			if (controller == null) {
				startLocalPlayback(intent, null);
			}

			// Removes the remote view and shows the local video view again.
			if (remoteController != null) {
				((ViewGroup) rootView).removeView(remoteController.getView());
				((ViewGroup) rootView).findViewById(LocalPlayerResProxy.get_video_id_videoview())
						.setVisibility(View.VISIBLE);
			}

			// Runs even right after startLocalPlayback created a controller, so a new controller
			// receives the same playlist a second time.
			updateLocalPlayback(intent);
		}
	}

	protected void onPause() {
		Log.i("MovieActivity", "onPause");

		// The local controller is paused only when remote play is not the current mode.
		if (controller != null && !remotePlayActive) {
			controller.onPause();
		}

		if (remoteController != null) {
			remoteController.onPause();
		}

		super.onPause();
	}

	protected void onResume() {
		Log.i("MovieActivity", "onResume");

		if (controller != null && !remotePlayActive) {
			controller.onResume();
		}

		if (remoteController != null) {
			// Each resume asks the remote controller to show its max-retry dialog.
			remoteController.showMaxRetryDialog();
		}

		super.onResume();
	}

	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);

		if (controller != null) {
			controller.saveInstanceState(bundle);
		}

		if (remoteController != null) {
			remoteController.onSaveInstanceState(bundle);
		}
	}

	protected void onStart() {
		super.onStart();

		Log.i("MovieActivity", "onStart");

		// Requests transient focus on the music stream with no focus-change listener.
		AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
	}

	@Override
	protected void onStop() {
		Log.i("MovieActivity", "onStop");

		AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		// Passing null matches the null listener used in the focus requests.
		am.abandonAudioFocus(null);

		if (remoteController != null) {
			remoteController.onStop();
		}

		super.onStop();
	}
}
