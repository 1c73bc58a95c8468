/*
 * Drives one VideoView through a playlist of URIs for the movie activity, tying a media-controller
 * overlay, swipe gestures, an optional device panel and an optional remote-command receiver to
 * playback actions. The constructor picks the starting entry and attaches the listeners. It then
 * starts playback from saved instance state, from the remembered preference position or from an
 * intent position. Every time sync writes the current video, position and index to PrefsStore.
 * onPause releases the player and records a position that onResume seeks back to. release nulls
 * videoView, controller and playbackPrefs, which most other methods dereference, so it must be the
 * last call.
 */
package com.lenovo.ms.player.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lenovo.ms.LocalPlayerResProxy;
import com.lenovo.ms.player.control.PlaybackCommandReceiver;
import com.lenovo.ms.player.control.SwipeGestureHandler;
import com.lenovo.ms.player.gadget.BaseDeviceListLayout;
import com.lenovo.ms.player.gadget.DeviceListPanel;
import com.lenovo.ms.player.gadget.MediaControllerOverlay;
import com.lenovo.ms.player.media.PlayerControl;
import com.lenovo.ms.player.video.prefs.PrefsStore;
import com.lenovo.ms.reaper.LpsReaper;
import com.lenovo.ms.reaper.MagicViewReporter;

import java.util.ArrayList;

public class VideoPlaybackController  implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
        , SwipeGestureHandler.SwipeListener, PlaybackCommandReceiver.PlaybackCommandListener
        , PlayerControl.Listener, BaseDeviceListLayout.PositionListener {
    private final NoisyReceiver noisyReceiver;
    private MovieActivity activity;
    private Context appContext;
    /**
     * Index into uriList; setPlaylist, onNext and onPrevious keep it within 0..mediaCount-1
     * whenever they change it.
     */
    private int currentIndex;
    private ArrayList<Uri> uriList;
    private ArrayList<String> titleList;
    /**
     * Mirrors uriList.size(), or 0 when the list is null; every start and navigation path checks
     * it before touching currentUri.
     */
    private int mediaCount;
    VideoView videoView;
    private Uri currentUri;
    private String intentAction = null;
    /**
     * Set true only by onControlsHidden and false by onComplete; until then syncPlaybackTime
     * leaves the overlay times alone.
     */
    private boolean playbackStarted;
    /**
     * True between onSeekStart and onSeekEnd, so periodic syncs don't overwrite the time the user
     * is dragging to.
     */
    private boolean seeking;
    private DeviceListPanel devicePanel;
    private AudioManager audioManager;
    private int maxVolume;
    PlayerControl controller;

    SwipeGestureHandler deviceFinder;
    final Handler handler = new Handler();
    /**
     * Set by onPause or restoreState; tells onResume to seek back to savedPosition.
     */
    private boolean needsResume = false;
    /**
     * Posted 250 ms after an http or rtsp start; every earlier pending copy is removed first, so
     * at most one is queued.
     */
    final Runnable progressUpdater = new ReadyCheckRunnable(this);
    /**
     * Posted on every onResume, whether or not a restore happened.
     */
    final Runnable resumeTask = new ProgressUpdateRunnable(this);
    /**
     * Stays Long.MAX_VALUE until onPause sets a deadline or a saved state supplies one.
     */
    private long resumeTimeout = Long.MAX_VALUE;
    /**
     * Position in milliseconds, recorded by onPause or read back from the saved Bundle.
     */
    private int savedPosition = 0;

    private PrefsStore playbackPrefs = new PrefsStore();
    PlaybackCommandReceiver castSession = null;

    /**
     * The caller must pass a non-null intent and an index that is valid for uriList and, when
     * given, for titleList; otherwise the get calls throw.
     */
    public VideoPlaybackController(View view, MovieActivity activity, ArrayList<Uri> uriList,
                                   ArrayList<String> titleList, int index, Bundle savedInstanceState, boolean canReplay,Intent intent) {
        this.activity = activity;
        this.uriList = uriList;
        this.titleList = titleList;
        this.currentIndex = index;
        intentAction = intent.getAction();
        appContext = activity.getApplicationContext();
        videoView = (VideoView) view.findViewById(LocalPlayerResProxy.get_video_id_videoview());
        playbackPrefs.init(appContext);
        if (this.uriList != null) {
            mediaCount = this.uriList.size();
            if (mediaCount > 0) {
                // When the list is empty, currentUri stays null, and the final branch only shows
                // the background.
                currentUri = this.uriList.get(this.currentIndex);
            }
        } else {
            mediaCount = 0;
        }
        controller = new MediaControllerOverlay(appContext);
        ((ViewGroup) view).addView(controller.getView());
        controller.setListener(this);
        controller.setCanReplay(canReplay);
        if (this.titleList != null) {
            controller.setMediaTitle(this.titleList.get(index));
        } else {
            controller.setMediaTitle(null);
        }

        if ("com.lenovo.ms.renderserver.intent.action.LaunchPlayer".equals(intentAction)) {
            String launchMode = intent
                    .getStringExtra("launchMode");
            controller.setLaunchMode(launchMode);
        }
        // A device panel exists only for the preview and pull-back actions; everywhere else
        // devicePanel stays null and each use is guarded by a null check.
        if ("com.lenovo.ms.player.intent.action.MEDIA_PREVIEW".equals(intentAction)
                || "com.lenovo.ms.show.intent.action.PULL_BACK_PLAY".equals(intentAction)) {
            RelativeLayout contentView =
                    (RelativeLayout)((Activity)view.getContext()).
                            getLayoutInflater().inflate(LocalPlayerResProxy.get_msplayer_layout_msplayer_device_panel(), null);
            devicePanel = (DeviceListPanel) contentView.getChildAt(0);
            devicePanel.setMediaType("video");
            ((ViewGroup) view).addView(contentView);
            devicePanel.setPositionListener(this);
            devicePanel.setMediaUri(currentUri);
            controller.setEnablePlayToMode(true);
        } else if ("com.lenovo.ms.player.intent.action.REMOTE_MEDIA_PREVIEW".equals(intentAction)) {
            controller.setEnablePlayToMode(false);
        }
        // Audio manager and command receiver are set up only for launch-player intents; otherwise
        // maxVolume stays 0, and setVolume then always computes 0.
        if (PlaybackCommandReceiver.isLaunchPlayerIntent(intent)) {
            audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            castSession = new PlaybackCommandReceiver(appContext, "video/*");

            castSession.setListener(this);
            castSession.startListening();
        }
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setVideoURI(currentUri);

        deviceFinder = new SwipeGestureHandler(appContext);
        deviceFinder.setSwipeListener(this);
        view.setOnTouchListener(new ViewTouchListener(this));

        noisyReceiver = new NoisyReceiver();
        noisyReceiver.register();

        if (mediaCount > 0 && currentUri != null) {
            if (savedInstanceState != null) {
                restoreState(savedInstanceState);
            } else {
                // Resume the last played video, or start at the position (in seconds) given by the intent
                String filePath = playbackPrefs.readString("lastVideo");
                int msec = playbackPrefs.readInt("lastPos");
                int inSec = intent.getIntExtra("position", -1);
                // Example: if prefs hold this URI with lastPos 45000 and the intent has no
                // position extra, playback starts at 45000 ms; with a position extra of 30 it
                // starts at 30000 ms, whatever the prefs say.
                if (filePath != null && filePath.equals(this.currentUri.toString()) && msec > 0 && inSec == -1) {
                    videoView.seekTo(msec);
                    startPlayback();
                } else if (inSec != -1) {
                    videoView.seekTo(inSec * 1000);
                    startPlayback();
                } else {
                    startPlayback();
                }
            }
        } else {
            this.activity.setBackgroundVisible(true);
        }
    }

    //current position
    final int syncPlaybackTime() {
        // Runs on every call, even when 0 is returned, so the prefs always hold the latest video,
        // position and index.
        saveState(false);
        int curPos = 0;
        // Returns 0 and leaves the controller's times unchanged while seeking or before
        // onControlsHidden has set playbackStarted.
        if (!seeking && playbackStarted) {
            curPos = videoView.getCurrentPosition();
            int duration = videoView.getDuration();
            controller.setTimes(curPos, duration);
        }
        return curPos;
    }

    //start play
    private void startPlayback() {
        LpsReaper.getInstance().playVideo(null, 0L);
        MagicViewReporter.getInstance().reportPlayVideo(appContext, null, 0L);
        String scheme = currentUri.getScheme();
        // Network schemes show a loading indicator and schedule the readiness check; file and
        // content URIs show the playing state at once.
        if ("http".equalsIgnoreCase(scheme) || "rtsp".equalsIgnoreCase(scheme)) {
            controller.showLoading();
            handler.removeCallbacks(progressUpdater);
            handler.postDelayed(progressUpdater, 250);
        } else {
            controller.showPlaying();
        }
        videoView.startPlayback();
        syncPlaybackTime();
        controller.showControls();
    }

    private void pausePlayback() {
        // Releases the player instead of pausing it, so onPlay and play have to reopen the video
        // when videoView.released is set.
        activity.setBackgroundVisible(true);
        videoView.releaseSilently();
        controller.showPaused();
    }

    /**
     * Looks up a resource by name in this app's package; getIdentifier returns 0 when no resource
     * has that name.
     */
    private int getResourceId(String name, String defType) {
        Resources resource = appContext.getResources();
        return resource.getIdentifier(name, defType, appContext.getPackageName());
    }

    private void restoreState(Bundle savedInstanceState) {
        savedPosition = savedInstanceState.getInt("video-position", 0);
        resumeTimeout = savedInstanceState.getLong("resumeable-timeout", Long.MAX_VALUE);
        // Starts and then releases the player, so the view ends in the released state; needsResume
        // makes onResume seek to savedPosition.
        videoView.startPlayback();
        videoView.releaseSilently();
        needsResume = true;
    }

    //save data
    private void saveState(boolean clear) {
        // The clear branch writes an empty path and -1 values, which the constructor's resume
        // check rejects because it needs a matching path and lastPos > 0.
        if (!clear) {
            playbackPrefs.putString("lastVideo", currentUri.toString());
            playbackPrefs.putInt("lastPos", videoView.getCurrentPosition());
            playbackPrefs.putInt("lastIndex", currentIndex);
        } else {
            playbackPrefs.putString("lastVideo", "");
            playbackPrefs.putInt("lastPos", -1);
            playbackPrefs.putInt("lastIndex", -1);
        }
    }

    private void pauseVideo() {
        videoView.pausePlayback();
        controller.showPaused();
    }

    private void resumeVideo() {
        videoView.startPlayback();
        controller.showPlaying();
        syncPlaybackTime();
    }


    public void onConfigChanged(Configuration newConfig) {
    }

    @Override
    public void onSwipeDown() {
    }

    @Override
    public void onSwipeUp() {
        // Pauses and refreshes the panel's URI only when a device panel exists; otherwise an
        // upward swipe does nothing.
        if (devicePanel != null) {
            onPauseRequest();
            devicePanel.setMediaUri(currentUri);
            devicePanel.isContentBusy();
        }
    }

    @Override
    public void onZoom() {
        videoView.toggleDisplayMode();
    }


    public void saveInstanceState(Bundle outState) {
        // Pairs with restoreState, using the same keys, so a recreated activity gets back its
        // position and timeout.
        outState.putInt("video-position", savedPosition);
        outState.putLong("resumeable-timeout", resumeTimeout);
    }

    @Override
    public void onPlayToClick(View videoView) {
        if (devicePanel != null) {
            devicePanel.toggleHandle();
        }
    }

    /**
     * Applies only the launch mode from a new launch-player intent; the playlist is left
     * unchanged.
     */
    public void handleIntent(String action, Intent intent) {
        if ("com.lenovo.ms.renderserver.intent.action.LaunchPlayer".equals(action)) {
            String launchMode = intent
                    .getStringExtra("launchMode");
            controller.setLaunchMode(launchMode);
        }
    }

    public void setTitles(ArrayList<String> titles) {
        titleList = titles;
    }


    /**
     * Replaces the playlist and restarts at the given index, so index must be within the new list.
     */
    public void setPlaylist(ArrayList<Uri> playlist, int index) {
        currentIndex = index;
        uriList = playlist;
        if (uriList != null) {
            mediaCount = uriList.size();
            if (mediaCount > 0) {
                currentUri = uriList.get(currentIndex);
            }
        } else {
            mediaCount = 0;
        }
        if (mediaCount > 0 && currentUri != null) {
            videoView.setVideoURI(currentUri);
            // The panel URI is refreshed only for the MEDIA_PREVIEW action, not for pull-back,
            // even though both create the panel.
            if ("com.lenovo.ms.player.intent.action.MEDIA_PREVIEW".equals(intentAction)) {
                devicePanel.setMediaUri(currentUri);
            }
            if (titleList != null) {
                controller.setMediaTitle(titleList.get(index));
            } else {
                controller.setMediaTitle(null);
            }
            // onReplay calls startPlayback, so a new playlist entry starts at once.
            onReplay();
        } else {
            activity.setBackgroundVisible(true);
        }
    }

    @Override
    public void setMuted(boolean mute) {
        controller.setMute(mute, -1);
    }

    @Override
    public void pause() {
        if(videoView.isPlaying())
            pauseVideo();
    }

    @Override
    public void seekTo(int msec) {
        // Remote seek values are in seconds, unlike onSeekTo and onSeekEnd, which pass
        // milliseconds; for example 90 becomes 90000 ms.
        videoView.seekTo(msec * 1000);
        controller.showControls();
    }

    @Override
    public void onComplete() {
        playbackStarted = false;
    }

    @Override
    public void playNext() {

    }

    @Override
    public void setVolume(int volume) {
        // Converts a percentage into stream steps by integer division; for example maxVolume 15
        // and volume 40 give 600 / 100 = 6.
        controller.setMute(false, maxVolume * volume / 100);
    }

    @Override
    public void playPrevious() {

    }

    @Override
    public void onBack() {
        pausePlayback();
    }

    @Override
    public int getPosition() {
        return videoView.getCurrentPosition();
    }

    @Override
    public void onSeekStart() {
        seeking = true;
    }

    @Override
    public void onReplay() {
        startPlayback();
    }

    @Override
    public void onPrevious() {
        // Stepping back first releases the current video and then reloads the playlist at the new
        // index, which starts playback through onReplay.
        if (mediaCount > 0) {
            if (currentIndex > 0) {
                pausePlayback();
                currentIndex--;
                setPlaylist(uriList, currentIndex);
            } else {
                // At the first entry, a toast is shown and playback is left as it was.
                Toast.makeText(activity, getResourceId("msvideo_firstvideo", "string"),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onPlay() {
        // Reopens the player if pausePlayback or onPause released it, then resumes only when it is
        // not already playing.
        if (videoView.released) {
            videoView.reopenVideo();
        }
        if (!videoView.isPlaying()) {
            resumeVideo();
        }
    }

    @Override
    public void reportStatus() {
        Intent reportIntent = new Intent("com.lenovo.ms.renderserver.intent.action.command.results.STATUS");
        reportIntent.putExtra("result", 0);
        // Position and duration are sent in whole seconds by integer division; for example 125400
        // ms is reported as 125.
        reportIntent.putExtra("position", getVideoView().getCurrentPosition() / 1000);
        reportIntent.putExtra("index", getCurrentIndex());
        reportIntent.putExtra("duration", getVideoView().getDuration() / 1000);
        reportIntent.putExtra("status", getStatus());
        reportIntent.putExtra("mute", getMuteState());
        reportIntent.putExtra("volume", getVolumePercent());

        reportIntent.setType("video/*");
        appContext.sendBroadcast(reportIntent);
    }

    @Override
    public void stop() {
        pausePlayback();
    }

    @Override
    public void quitPlaying() {
        Log.i("MagicShow", "ViewIMage                                      onRenderServerQuit");
        // Pauses before stopping, then runs the end hook, which does nothing here.
        videoView.pausePlayback();
        videoView.stopPlayback();
        onPlaybackEnd();
    }

    @Override
    public void play() {
        if (videoView.released) {
            videoView.reopenVideo();
        }
        resumeVideo();
    }

    @Override
    public void onControlsShown() {
    }

    @Override
    public void resume() {
        if (!videoView.isPlaying()) {
            resumeVideo();
        }
    }

    @Override
    public void onControlsHidden() {
        playbackStarted = true;
        syncPlaybackTime();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // A play state of 5 clears the remembered position so the next launch starts fresh; any
        // other state shows the ended screen and runs the end hook.
        if (videoView.getPlayState() == 5) {
            saveState(true);
            pausePlayback();
        } else {
            pausePlayback();
            controller.showEnded();
            onPlaybackEnd();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Drops the pending readiness check and resume task before showing the error. Returning
        // false follows the MediaPlayer contract, so the completion listener runs next.
        handler.removeCallbacksAndMessages(null);
        controller.showError("");
        return false;
    }

    //playback end
    public void onPlaybackEnd() {
    }

    //get mute mode
    public int getMuteState() {
        // Assumes controller is a MediaControllerOverlay, which the constructor always creates; 1
        // means muted and 0 means not muted.
        return ((MediaControllerOverlay) controller).getControlButton().isMuted() ? 1 : 0;
    }

    public VideoView getVideoView() {
        return videoView;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    //get volume
    public int getVolumePercent() {
        // Reports the overlay volume as a percentage of the music stream maximum; for example
        // volume 6 with maxVolume 15 gives 40.
        return ((MediaControllerOverlay) controller).getControlButton().getVolume() * 100 / maxVolume;
    }

    //get video play state
    public String getStatus() {
        String status;
        if (videoView.isPlaying()) {
            // A playing video counts as buffering until its buffer percentage reaches 100; state 4
            // maps to paused, and every other state maps to stopped.
            status = videoView.getBufferPercent() < 100 ? "buffering" : "playing";
        } else if (videoView.getPlayState() == 4) {
            status = "paused";
        } else {
            status = "stopped";
        }
        return status;
    }

    @Override
    public boolean handleTouchUp() {
        // Returns false when there is no device panel; otherwise it returns the result of clicking
        // the panel handle.
        return devicePanel == null ? false : devicePanel.clickHandle();
    }

    public boolean closeDevicePanel() {
        return devicePanel == null ? false : devicePanel.clickHandle();
    }

    public void release() {
        // The command receiver is stopped and dropped first, so no remote command reaches the
        // player after it is stopped and nulled below.
        if (castSession != null) {
            castSession.stopListening();
            castSession.release();
            castSession = null;
        }
        videoView.stopPlayback();
        videoView = null;

        noisyReceiver.unregister();
        if (devicePanel != null) {
            devicePanel.release();
            devicePanel = null;
        }
        playbackPrefs = null;
        controller.releaseViews();
        controller = null;
    }

    public void onPause() {
        needsResume = true;
        handler.removeCallbacksAndMessages(null);
        // In play state 1 the current position is not read, so savedPosition keeps its earlier
        // value.
        if (videoView.getPlayState() != 1) {
            savedPosition = videoView.getCurrentPosition();
        }
        videoView.releaseSilently();
        // Sets a deadline 3 × 60 × 1000 = 180000 ms after the pause; saveInstanceState stores it
        // in the Bundle.
        resumeTimeout = System.currentTimeMillis() + 3 * 60 * 1000;
    }

    public void onResume() {
        if (needsResume) {
            // Restores the position recorded by onPause or restoreState, then leaves the video
            // paused with the background visible.
            videoView.seekTo(savedPosition);
            videoView.restartVideo();
            pauseVideo();
            activity.setBackgroundVisible(true);

            System.currentTimeMillis();
        }
        handler.post(resumeTask);
    }

    /**
     * Listens for the system broadcast sent when audio output is about to fall back to the
     * speaker, and pauses the video if it is playing; the overlay state is left untouched.
     */
    private class NoisyReceiver extends BroadcastReceiver {
        /**
         * Must be paired with unregister, which release calls; registering twice or unregistering
         * twice is not guarded here.
         */
        public void register() {
            appContext.registerReceiver(this,
                    new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        }

        public void unregister() {
            appContext.unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (videoView.isPlaying()) {
                videoView.pausePlayback();
            }
        }
    }

    @Override
    public void onNext() {
        if (mediaCount > 0) {
            // Steps forward only when another entry exists; at the last entry a toast is shown
            // instead.
            if (currentIndex < mediaCount - 1) {
                pausePlayback();
                currentIndex++;
                setPlaylist(uriList, currentIndex);
            } else {
                Toast.makeText(activity, getResourceId("msvideo_lastvideo", "string"),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void setBackgroundColor(final int color) {
        controller.setZoomBackground(color);
    }

    @Override
    public void onPauseRequest() {
        // Used by onSwipeUp before the device panel opens; it pauses without releasing, so resume
        // can continue directly.
        if (videoView.isPlaying()) {
            pauseVideo();
        }
    }

    @Override
    public void onSeekEnd(int position) {
        // Clears the seeking flag before syncing, so the overlay picks up the new position at
        // once.
        seeking = false;
        videoView.seekTo(position);
        syncPlaybackTime();
    }

    @Override
    public void onSeekTo(int time) {
        // Seeks in milliseconds without touching the seeking flag or the overlay times.
        videoView.seekTo(time);
    }
}
