/*
 * Runs a full-screen music player. onCreate reads the last saved track URL and position from
 * prefs, copies the launching intent's extras into static playlist, title, thumbnail and index
 * fields, binds to the playback service and builds a layout with a square cover image under a
 * MediaControllerOverlay. Once the service connects, overlay callbacks for play, pause, seek, next
 * and previous become calls on the service binder. Progress refreshes travel as message 1 on
 * messageHandler, and scheduleProgress queues one only while the screen is resumed, not seeking
 * and the service is playing. A low-priority looper thread loads cover art and titles and posts
 * the results back to messageHandler as messages 4 and 6.
 */
package com.lenovo.ms.player.music;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lenovo.ms.LocalPlayerResProxy;
import com.lenovo.ms.player.media.PlayerControl.Listener;
import com.lenovo.ms.player.gadget.MediaControllerOverlay;
import com.lenovo.ms.player.video.prefs.PrefsStore;

import java.util.ArrayList;

/**
 * Full-screen music player screen. It binds to the playback service and receives overlay callbacks
 * through Listener. onPauseRequest toggles play/pause.
 */
public class NowPlayingActivity extends Activity implements ServiceConnection, Listener {

    final Handler seekHandler;
    // Minimum time in ms between two next/previous track requests.
    private static long seekIntervalMs = 800L;
    private ControlHandler controlHandler;
    /**
     * Time in ms of the last next request that reached the service. Example with the 800 ms gap:
     * next is accepted at 1000, a tap at 1500 is dropped (500 < 800), and a tap at 1900 is
     * accepted.
     */
    private long lastNextTime;
    private long lastPrevTime;
    /**
     * True from onResume until onStop; scheduleProgress queues nothing while it is false.
     */
    boolean resumed;
    boolean oneShot;
    /**
     * Set by MusicUtils.bindToService; a null value makes onCreate call finish, and onDestroy
     * passes it to unbindFromService.
     */
    private MusicUtils.ServiceToken serviceToken;
    /**
     * Last orientation that was laid out; layoutByOrientation does nothing when it is handed this
     * same value.
     */
    private int orientation;
    Resources resources;
    private RelativeLayout.LayoutParams fullLayoutParams;
    /**
     * Square params sized to the shorter screen side in onCreate and centred in the parent.
     */
    private RelativeLayout.LayoutParams coverLayoutParams;
    ImageView coverImage;
    static Drawable defaultCover;
    BitmapDrawable artDrawable;
    /**
     * Binder proxy to the playback service; null until onServiceConnected and reset to null in
     * onDestroy, so most callers test it first.
     */
    PlaybackService service;
    Object lock;
    /**
     * Worker whose looper runs artHandler, so artwork and title lookups stay off the main thread;
     * onDestroy quits it.
     */
    private LooperThread artThread;
    private ArtHandler artHandler;
    Toast toast;
    MediaControllerOverlay controllerOverlay;
    /**
     * URL of the last saved track, read from prefs in onCreate; startPlayback compares it with the
     * current playlist entry to decide between reopening and resuming.
     */
    private String lastVideoUrl;
    /**
     * Position saved with that URL; startPlayback resumes without reopening only when it is above
     * 0.
     */
    private int lastPosition;
    private Context appContext;

    /**
     * Static flag set true by handleIntent and startPlayback and cleared in onDestroy; while it is
     * true, onDestroy does not stop the service.
     */
    static boolean launchedFromIntent = false;

    /**
     * Static index shared by playlistUris, titles and thumbUris; handleIntent sets it from the
     * "index" extra and selectTrack updates it.
     */
    public static int currentIndex = 0;

    public static ArrayList<String> titles;
    public static ArrayList<String> thumbUris;
    /**
     * Built by handleIntent one slot longer than the intent's list, so the last slot stays null.
     * Example: 3 URIs give length 4, with index 3 null.
     */
    public static String[] playlistUris;
    private final BroadcastReceiver playStateReceiver;
    /**
     * Creates handlers, receivers and listeners before onCreate runs, so they exist before any
     * callback can reach them.
     */
    public NowPlayingActivity() {
        seekHandler = new ProgressHandler(this);
        commandReceiver = new NowPlayingCommandReceiver(this);
        messageHandler = new UiHandler(this);

        oneShot = false;
        clickListener = new ClickListener(this);

        // -1 marks that no seek position is pending; onSeekEnd resets it to this value after
        // seeking.
        pendingSeek = -1L;
        service = null;
        lock = new Object();
        toast = null;
        playStateReceiver = new PlayStateReceiver(this);
        // Built with no looper argument, so it is bound to the constructing thread's looper;
        // onResume posts progressTask to it.
        progressHandler = new Handler();
        progressTask = new ProgressTask(this);
        // Created empty here; onCreate must call prefs.init before any read or write.
        prefs = new PrefsStore();
    }
    final Handler progressHandler;
    final Runnable progressTask;

    public PrefsStore prefs;

    @Override
    public void onReplay() {
    }

    @Override
    public void onSwipeUp() {
    }

    @Override
    public void onSwipeDown() {
    }

    @Override
    public void onControlsShown() {
    }

    @Override
    public void onControlsHidden() {
    }

    @Override
    public void onBack() {
    }

    @Override
    public void onPlay() {
        // Refreshes the times right after toggling so the overlay does not wait for the next
        // progress message.
        togglePlayPause();
        refreshProgress();
    }

    @Override
    public void onZoom() {
    }

    @Override
    public void onPauseRequest() {
        // Shares the same toggle as onPlay, so the service's current state, not which callback
        // fired, decides between pause and play.
        togglePlayPause();
        Log.d("555", "onPaused()");
    }

    @Override
    public void onSeekStart() {
        // Drops the queued progress refresh and sets seeking, so scheduleProgress will not requeue
        // one until onSeekEnd clears the flag.
        messageHandler.removeMessages(1);
        seeking = true;
    }

    @Override
    public void onSeekEnd(int position) {
        // Stores the final position and sends it to the service unless it is the -1 sentinel; a
        // RemoteException only prints the stack trace.
        pendingSeek = position;
        try {
            if (pendingSeek != -1L)
                service.seek(pendingSeek);
        } catch (RemoteException remoteexception) {
            remoteexception.printStackTrace();
        }
        pendingSeek = -1L;
        // seeking is cleared before requestProgressUpdate so that scheduleProgress is allowed to
        // queue the next refresh again.
        seeking = false;
        requestProgressUpdate();
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onPlayToClick(View view) {
    }

    @Override
    public void onSeekTo(int time) {
        // Only records the position while the user drags; the service is asked to seek in
        // onSeekEnd.
        pendingSeek = time;
    }

    @Override
    public boolean handleTouchUp() {
        return false;
    }

    @Override
    public void onNext() {
        Log.v("MusicPlayer", "onNext()");
        // Debounces taps: a request less than seekIntervalMs after the last accepted one is
        // dropped before the service is touched.
        long now = System.currentTimeMillis();
        if (now - lastNextTime < seekIntervalMs)
            return;
        if (service == null)
            return;
        try {
            // At the last track a toast is shown and lastNextTime is left unchanged, so the next
            // tap is not throttled.
            if (service.isLastTrack()) {
                Log.v("MusicPlayer", "this is the last track");
                Toast.makeText(this, LocalPlayerResProxy.get_music_string_msplayer_music_now_playing_already_last_track(), Toast.LENGTH_LONG).show();
                Log.v("MusicPlayer", "this is the last track____end");
                return;
            } else {
                // The timestamp moves only when a request is actually sent; a RemoteException
                // drops the request without feedback.
                lastNextTime = now;
                service.next();
                return;
            }
        } catch (RemoteException remoteexception) {
        }
    }

    @Override
    public void onPrevious() {
        // Mirrors onNext, with its own timestamp, so next and previous are throttled independently
        // of each other.
        long now = System.currentTimeMillis();
        if (now - lastPrevTime < seekIntervalMs)
            return;
        if (service == null)
            return;
        try {
            // At the first track the toast is shown and lastPrevTime is left unchanged, so the
            // next tap is not throttled.
            if (service.isFirstTrack()) {
                Log.v("MusicPlayer", "this is the first track");
                Toast.makeText(this, LocalPlayerResProxy.get_music_string_msplayer_music_now_playing_already_first_track(), Toast.LENGTH_LONG).show();
                Log.v("MusicPlayer", "this is the first track____end");
            } else {
                lastPrevTime = now;
                service.prev();
            }
            return;
        } catch (RemoteException remoteexception) {
        }
    }

    /**
     * Returns a bitmap of the requested size. When the size already matches, createScaledBitmap
     * can return the same object, which is kept as is; otherwise the source is recycled and the
     * caller must not use it again.
     */
    final Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (scaled != bitmap)
            bitmap.recycle();
        return scaled;
    }

    private void setCoverDrawable(Drawable drawable) {
    }

    private void loadCover(String url) {
        // Each call starts a new TitleFetchThread for the URL; earlier threads keep running.
        new TitleFetchThread(this, url).start();
    }

    private String getSongTitle(String url) {
        // When reached through ArtHandler's ACTION_LOAD_TITLE, this runs on the art worker thread
        // rather than the main thread.
        return (new TitleResolver(url)).resolve();
    }

    private void loadThumb(String url) {
        Log.d("qqq", "thumbUrl____NowPlayingActivity" + url);
        // Starts a separate ThumbFetchThread for the same thumbnail URL that loadCover receives.
        new ThumbFetchThread(this, url).start();
    }

    /**
     * Queues progress message 1 after delay ms, but only while the service is bound, the screen is
     * resumed, no seek drag is in progress and the service reports playing. A RemoteException
     * skips the scheduling.
     */
    void scheduleProgress(long delay) {
        try {
            if (service != null && resumed && !seeking) {
                boolean playing = service.isPlaying();
                if (playing) {
                    Message message = messageHandler.obtainMessage(1);
                    // Removing pending message 1 first keeps at most one progress refresh queued;
                    // the message obtained just above is not queued yet, so it survives the
                    // removal.
                    messageHandler.removeMessages(1);
                    messageHandler.sendMessageDelayed(message, delay);
                    Log.d("ccc", "%%%%%%%%%%%%%%%%delay%%%%%%%%%%%%%%%" + delay);
                }
            }
        } catch (RemoteException remoteexception) {
        }
    }

    private void setPlayingIcon(boolean playing) {

    }

    /**
     * Re-lays out only on a real change. Example: portrait to landscape stores the new value,
     * shows the controls, sends 3 to controlHandler, then refreshes progress, layout and the play
     * button.
     */
    private void layoutByOrientation(int newOrientation) {
        if (newOrientation == orientation)
            Log.i("NowPlayingActivity", "current orientation is not changed , so we won't change the basic view.");
        else {
            orientation = newOrientation;
            controllerOverlay.showControls();
            if (Configuration.ORIENTATION_LANDSCAPE == newOrientation) {
                controlHandler.sendEmptyMessage(3);
            }
            Log.d("NowPlayingActivity", "layoutByOrientation()==========before refresh progress....");
            refreshProgress();
            refreshLayout();
            updatePlayButton();
        }
    }

    /**
     * Cycles the play mode: (repeat 0, shuffle 0) goes to repeat 1, then repeat 2, then shuffle 1
     * with repeat still 2. That state, and any other combination, falls through to the last
     * branch, which resets both to 0. A toast names each new mode.
     */
    final void changePlayMode() {
        if (service != null)
            try {
                int repeatMode = service.getRepeatMode();
                int shuffleMode = service.getShuffleMode();
                Log.d("NowPlayingActivity", (new StringBuilder("changePlayMode(), repeatMode=")).append(repeatMode).append(" shuffleMode=").append(shuffleMode).append("===========").toString());
                if (repeatMode == 0 && shuffleMode == 0) {
                    service.setRepeatMode(1);
                    MusicUtils.showToast(this, LocalPlayerResProxy.get_music_string_msplayer_music_play_mode_repeat_current());
                } else if (repeatMode == 1 && shuffleMode == 0) {
                    service.setRepeatMode(2);
                    MusicUtils.showToast(this, LocalPlayerResProxy.get_music_string_msplayer_music_play_mode_repeat_all());
                } else if (repeatMode == 2 && shuffleMode == 0) {
                    service.setShuffleMode(1);
                    MusicUtils.showToast(this, LocalPlayerResProxy.get_music_string_msplayer_music_play_mode_shuffle());
                } else {
                    service.setRepeatMode(0);
                    service.setShuffleMode(0);
                    MusicUtils.showToast(this, LocalPlayerResProxy.get_music_string_msplayer_music_play_mode_sequence());
                }
            } catch (RemoteException remoteexception) {
            }
    }

    private void togglePlayPause() {
        // Does nothing until MediaPlaybackService reports prepared, so taps during loading are
        // ignored.
        if (MediaPlaybackService.prepared) {
            try {
                if (service != null) {
                    if (service.isPlaying()) {
                        Log.d("NowPlayingActivity", (new StringBuilder("mService.isPlaying()")).append(service.isPlaying()).toString());
                        service.pause();
                        controllerOverlay.showPaused();
                    } else {
                        Log.d("NowPlayingActivity", (new StringBuilder("else mService.isPlaying()")).append(service.isPlaying()).toString());
                        service.play();
                        controllerOverlay.showPlaying();
                    }
                    // After the state flips, progress and the play button are refreshed so both
                    // match the service.
                    requestProgressUpdate();
                    updatePlayButton();
                }
            } catch (RemoteException remoteexception) {
            }
        }
    }

    /**
     * Copies the current intent's extras into the static playlist fields. A missing extra leaves
     * the earlier static value in place, and any non-null intent marks the launch as
     * intent-driven.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            Log.d("NowPlayingActivity", "the intent is null");
        } else {
            Log.i("NowPlayingActivity", (new StringBuilder("Action:")).append(intent.getAction()).toString());
            launchedFromIntent = true;
            MusicUtils.setLaunchedFromIntent(launchedFromIntent);
            if (intent.hasExtra("contentUri")) {
                final ArrayList<String> dctitleList = intent.getStringArrayListExtra("contentUri");
                if (dctitleList != null) {
                    final int size = dctitleList.size();
                    // One slot larger than the list; only the first size entries are filled.
                    String[] uris = new String[size + 1];

                    for (int i = 0; i < size; i++) {
                        uris[i] = dctitleList.get(i).toString();
                        Log.d("NowPlayingActivity", "uri is " + uris[i]);

                    }
                    playlistUris = uris;
                    Log.d("NowPlayingActivity", "mDCServerList.length@@@@@@@@@@@@@@@@@@@@@@@@@@" + playlistUris.length);
                    MusicUtils.setPlaylist(this, uris);
                }
            }
            if (intent.hasExtra("title")) {
                titles = intent.getStringArrayListExtra("title");
            }
            if (intent.hasExtra("thumbUri")) {

                thumbUris = intent.getStringArrayListExtra("thumbUri");

            }
            if (intent.hasExtra("index")) {
                // Defaults to 0 when the extra holds no int, and is copied to MediaPlaybackService
                // so both sides share one index.
                currentIndex = intent.getIntExtra("index", 0);
                MediaPlaybackService.setCurrentIndex(currentIndex);
            }
            System.out.println((new StringBuilder("dcServerIntent.hasExtra(index)::")).append(intent.hasExtra("index")).toString());
            System.out.println((new StringBuilder("dcServerIntent.getIntExtra(index,0):::")).append(intent.getIntExtra("index", 0)).toString());

        }
    }

    /**
     * Returns the playback position in ms, or 500 when the service is unbound or the remote call
     * fails. Before reading the position it saves progress when a playlist exists.
     */
    final long refreshProgress() {

        if (service != null) {
            try {
                if (playlistUris != null)
                    saveProgress(false);
                long position = service.position();
                Log.d("ccc", "%%%%%%%%%%%%mService%%%%%%" + service);
                Log.d("NowPlayingActivity", "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@pos" + position);
                // A negative position means no position is available; the overlay is zeroed and
                // the button refreshed, except while MusicUtils reports buffering.
                if (position >= 0L) {
                    long duration = service.duration();
                    Log.d("NowPlayingActivity", "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@in refreshProgress duration" + duration);
                    // The casts to int hold for times up to Integer.MAX_VALUE ms, about 24.8 days.
                    controllerOverlay.setTimes((int) position, (int) duration);

                } else if (!MusicUtils.isBuffering()) {
                    controllerOverlay.setTimes(0, 0);
                    updatePlayButton();
                }
                Log.d("ccc", "%%%%%%%%%%%%pos%%%%%%" + position);
                return position;
            } catch (RemoteException remoteexception) {

            }
        }
        // Fallback value returned whenever no position could be read.
        return 500L;

    }

    /**
     * Brings the play button and the progress display in line with the service, called from
     * onResume.
     */
    private void refreshControls() {
        Log.d("NowPlayingActivity", "onActivate() after call setPlayModeButtonImage()============");
        updatePlayButton();
        requestProgressUpdate();
    }

    private void registerCommandReceiver() {
        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction("com.lenovo.ms.renderserver.intent.action.command.PAUSE");
        commandFilter.addAction("com.lenovo.ms.renderserver.intent.action.command.PLAY");
        commandFilter.addAction("com.lenovo.ms.renderserver.intent.action.command.RESUME");
        commandFilter.addAction("com.lenovo.ms.renderserver.intent.action.command.STOP");
        commandFilter.addAction("com.lenovo.ms.renderserver.intent.action.command.SEEK");
        commandFilter.addAction("com.lenovo.ms.renderserver.intent.action.command.QUIT_PLAYING");
        try {
            commandFilter.addDataType("audio/*");
        } catch (android.content.IntentFilter.MalformedMimeTypeException malformedmimetypeexception) {
            malformedmimetypeexception.printStackTrace();
        }
        registerReceiver(commandReceiver, commandFilter);
    }

    /**
     * Picks the URI to play: the intent's data first, otherwise the playlist entry at
     * currentIndex. It then opens, resumes or plays it through the service, shows playing,
     * refreshes progress, and finally refreshes the layout and requests a progress update whatever
     * happened.
     */
    final void startPlayback() {
        if (service == null) {
            System.out.println((new StringBuilder("getIntent().hasExtra(from_notification)::")).append(getIntent().hasExtra("from_notification")).toString());
        }
        MediaPlaybackService.playbackStopped = false;
        Intent intent = getIntent();

        Uri uri = intent.getData();
        MusicUtils.setLaunchedFromIntent(false);
        launchedFromIntent = true;
        MusicUtils.setLaunchedFromIntent(launchedFromIntent);
        if (uri == null) {
            // The playlist fallback applies only when the entry at currentIndex is non-empty; the
            // index and playlist are still pushed to the service side.
            if (playlistUris != null && !TextUtils.isEmpty(playlistUris[currentIndex])) {
                uri = Uri.parse(playlistUris[currentIndex]);
                Log.d("ttt", "^^^^^^^^^^^^^^^^^^^^^^uri" + uri);

            }

            MediaPlaybackService.setCurrentIndex(currentIndex);
            MusicUtils.setPlaylist(this, playlistUris);
        }
        Log.d("NowPlayingActivity", (new StringBuilder("mService@@@@@@@@@@@@")).append(service).toString());
        Log.d("NowPlayingActivity", (new StringBuilder("startPlayback()========uri=")).append(uri != null ? uri.toString() : "null").toString());
        if (uri != null && uri.toString().length() > 0) {
            String scheme = uri.getScheme();
            String filename;
            if ("file".equals(scheme) && uri.toString().length() >= 7) {
                String originUri = uri.toString();
                String decodedUri = Uri.decode(uri.toString());
                Log.d("NowPlayingActivity", "startPlayback()========originUri=" + originUri);
                Log.d("NowPlayingActivity", "startPlayback()========decodedUri=" + decodedUri);
                filename = Uri.decode(uri.toString()).substring(7);
                Log.d("ttt", "^^^^^^^^^^^^^file^^^^^^^^^uri" + uri);

            } else {
                filename = uri.toString();
                Log.d("ttt", "^^^^^^^^^^^^^^^^else^^^^^^uri" + uri);
            }

            try {
                if (!"content".equals(scheme) || !"media".equals(uri.getAuthority()))
                    oneShot = true;
                System.out.println((new StringBuilder("!getIntent().hasExtra(from_notification)")).append(!getIntent().hasExtra("from_notification")).toString());
                // A launch from the notification only resumes play and never reopens the file.
                if (!getIntent().hasExtra("from_notification")) {
                    Log.d("ttt", "^^^^^^^^^^^not from notification^^^^^^^^^^^uri " + uri + "   !(lastVideo.equals(mDCServerList[list_title_number].toString()))  " + !(lastVideoUrl.equals(playlistUris[currentIndex].toString())));
                    System.out.println((new StringBuilder("kang jin lai le ?????")).append(!getIntent().hasExtra("from_notification")).toString());
                    // A URL differing from the saved one stops the service, or pauses it when
                    // one-shot, and opens the new file. The same URL with a saved position above 0
                    // just plays. The same URL with position 0 or below does neither.
                    if (!(lastVideoUrl.equals(playlistUris[currentIndex].toString()))) {
                        if (oneShot)
                            service.pause();
                        else service.stop();
                        Log.d("ttt", "save position*******kanjing***********");
                        service.openFile(filename, oneShot);
                    } else if (lastVideoUrl != null && lastVideoUrl.equals(playlistUris[currentIndex].toString()) && lastPosition > 0) {
                        Log.d("ttt", "save position******************");
                        service.play();
                    }
                    Log.d("NowPlayingActivity", (new StringBuilder("startPlayback()=========filename=")).append(filename).append(" mOneShot=").append(oneShot ? "true" : "false").toString());
                } else {
                    Log.d("ttt", "from notification******************");
                    service.play();
                }
                controllerOverlay.showPlaying();
                Log.d("NowPlayingActivity", "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@in startPlayback");
                refreshProgress();
                // Replaces the consumed intent, so a later call finds no data and no
                // from_notification extra and falls back to the playlist entry.
                setIntent(new Intent());

            } catch (Exception exception) {
                // Any failure, remote or otherwise, is logged, and the layout and progress refresh
                // below still run.
                Log.d("MediaPlaybackActivity", (new StringBuilder("couldn't start playback: ")).append(exception).toString());
            }
        }
        refreshLayout();
        requestProgressUpdate();

    }

    private void unregisterCommandReceiver() {
        if (commandReceiver != null)
            unregisterReceiver(commandReceiver);
    }

    final void refreshLayout() {
    }

    /**
     * With false, stores the current playlist URL, the service position and the index; this needs
     * playlistUris and service to be non-null, which refreshProgress checks. With true, stores "",
     * -1 and -1 so the next launch sees no saved track.
     */
    public void saveProgress(boolean isFinish) {
        if (!isFinish) {
            prefs.putString("lastVideo", playlistUris[currentIndex].toString());
            try {
                prefs.putInt("lastPos", (int) service.position());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            prefs.putInt("lastIndex", currentIndex);
            try {
                Log.d("ccc", "!saveProgress!!!" + "mDCServerList[list_title_number].toString() =  " + playlistUris[currentIndex].toString() + "mService.position() =  " + service.position() + "lastIndex = " + currentIndex);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            prefs.putString("lastVideo", "");
            prefs.putInt("lastPos", -1);
            prefs.putInt("lastIndex", -1);
            Log.i("onDestroy", "ohoh, I am going to be destroyed activity");
        }
    }

    /**
     * Switches to a track by index. With titles present, it updates currentIndex and sends message
     * 7 carrying the title in a bundle. With a thumbnail present, it starts both cover and
     * thumbnail loading. Only the upper bound of number is checked.
     */
    public void selectTrack(int number) {
        Log.i("NowPlayingActivity", "number is:" + number);
        if (titles != null && number < titles.size()) {
            Log.i("NowPlayingActivity", "number is:" + titles.get(number));
            currentIndex = number;
            Message message = Message.obtain();
            message.what = 7;
            Bundle data = new Bundle();
            data.putString("title", titles.get(number));
            message.setData(data);
            messageHandler.sendMessage(message);
            Log.i("NowPlayingActivity", "number is @@@@@@@@@@@@@@@@@@@@@@@@" + number);
            Log.i("NowPlayingActivity", "mDCTitleList.size() is @@@@@@@@@@@@@@@@@@@@@@@@" + titles.size());
        }

        if (thumbUris != null && number < thumbUris.size() && thumbUris.get(number) != null) {
            currentThumb = thumbUris.get(number);
            loadCover(currentThumb);
            loadThumb(currentThumb);
        }
    }

    /**
     * Sends message 1 at once, without the bound, resumed, seeking and playing checks that
     * scheduleProgress applies.
     */
    public void requestProgressUpdate() {
        if (messageHandler != null) {
            messageHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Sends 2 to controlHandler when the service reports playing and 3 otherwise; an unbound
     * service or a RemoteException leaves the button untouched.
     */
    public void updatePlayButton() {
        if (service != null) {
            Log.d("NowPlayingActivity", "setPauseButtonImage()=============");
            try {
                boolean playing = service.isPlaying();
                if (playing) {
                    controlHandler.sendEmptyMessage(2);
                    setPlayingIcon(true);
                } else {
                    controlHandler.sendEmptyMessage(3);
                    setPlayingIcon(false);
                }
            } catch (RemoteException remoteexception) {
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // This callback fires only for configuration changes the activity handles itself; each one
        // is routed through the orientation check.
        layoutByOrientation(configuration.orientation);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.i("NowPlayingActivity", "onCreate..");
        appContext = this;
        // prefs must be initialised before lastVideo and lastPos are read. startPlayback compares
        // against these values.
        prefs.init(getApplicationContext());
        lastVideoUrl = prefs.readString("lastVideo");
        Log.d("ttt", "save position********lastVideo**********" + lastVideoUrl);
        lastPosition = prefs.readInt("lastPos");
        Log.d("ttt", "save position**********lastPos********" + lastPosition);

        // Gives MediaPlaybackService a static reference to this activity before binding starts.
        MediaPlaybackService.setNowPlayingActivity(this);
        handleIntent();

        // Binding is asynchronous: service stays null until onServiceConnected. finish() on a null
        // token does not stop the rest of onCreate from running.
        serviceToken = MusicUtils.bindToService(this, this);
        if (serviceToken == null)
            finish();

        IntentFilter playStateFilter = new IntentFilter();
        playStateFilter.addAction("com.lenovo.leos.lephone.music.playstatechanged");
        playStateFilter.addAction("com.lenovo.leos.lephone.music.metachanged");
        playStateFilter.addAction("com.lenovo.leos.lephone.music.playbackcomplete");
        playStateFilter.addAction("com.lenovo.leos.lephone.music.asyncopencomplete");
        playStateFilter.addAction("com.android.headset.playPause");
        playStateFilter.addAction("com.file.breken");
        registerReceiver(playStateReceiver, new IntentFilter(playStateFilter));
        registerCommandReceiver();
        // Taken from the current intent, so a relaunch with a "oneshot" extra can set it.
        oneShot = getIntent().getBooleanExtra("oneshot", false);
        resources = getResources();
        orientation = resources.getConfiguration().orientation;
        // The LooperThread constructor blocks until the worker's looper exists, so getLooper on
        // the next line is non-null.
        artThread = new LooperThread("album art worker");
        artHandler = new ArtHandler(artThread.getLooper());
        RelativeLayout relativeLayout = new RelativeLayout(this);

        fullLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        // Uses the shorter display side, so the square cover fits in both portrait and landscape.
        int width = getWindowManager().getDefaultDisplay().getWidth() < getWindowManager().getDefaultDisplay().getHeight() ? getWindowManager().getDefaultDisplay().getWidth() : getWindowManager().getDefaultDisplay().getHeight();
        coverLayoutParams = new RelativeLayout.LayoutParams(width, width);
        // -1 is RelativeLayout.TRUE, which switches the CENTER_IN_PARENT rule on.
        coverLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        relativeLayout.setLayoutParams(fullLayoutParams);
        relativeLayout.setGravity(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.setBackgroundColor(getResources().getColor(LocalPlayerResProxy.get_video_color_darker_transparent()));
        coverImage = new ImageView(this);
        coverImage.setBackgroundResource(LocalPlayerResProxy.get_music_drawable_msplayer_music_default_cd());
        coverImage.setLayoutParams(coverLayoutParams);
        controllerOverlay = new MediaControllerOverlay(this);
        controllerOverlay.setListener(this);
        controllerOverlay.setCanReplay(false);
        controllerOverlay.setLaunchMode("musicview");
        relativeLayout.addView(coverImage);
        relativeLayout.addView(controllerOverlay.getView());
        // 1 is Window.FEATURE_NO_TITLE; window features must be requested before setContentView.
        requestWindowFeature(1);
        setContentView(relativeLayout);
        // Built on the main thread, so it handles the 2 and 3 messages there.
        controlHandler = new ControlHandler();
        controllerOverlay.showLoading();
        refreshLayout();
        requestProgressUpdate();

    }

    @Override
    public void onDestroy() {
        Log.d("ccc", "in onDestroy()+++++++++++++++++++++++++++++++");
        // Stops the art worker's loop; messages still queued for it are not handled.
        artThread.quit();


        // Stops playback only for a one-shot launch that is being destroyed for good, not for a
        // configuration change, and only when the launch was not intent-driven.
        if (service != null && oneShot && getChangingConfigurations() == 0 && !launchedFromIntent)
            try {
                service.stop();
            } catch (RemoteException e) {
            }

        launchedFromIntent = false;
        unregisterCommandReceiver();
        unregisterReceiver(playStateReceiver);
        MusicUtils.unbindFromService(serviceToken);
        // Cleared after unbinding so later null checks skip the dead binder.
        service = null;
        super.onDestroy();
        controllerOverlay.showPaused();
    }

    @Override
    public void onNewIntent(Intent input) {
        Log.d("NowPlayingActivity", "onNewIntent()==================()");
        // A notification intent is ignored here; any other intent replaces the current one, is
        // parsed into the static fields and starts playback right away.
        if (!input.getBooleanExtra("from_notification", false)) {
            oneShot = input.getBooleanExtra("oneshot", false);
            setIntent(input);
            handleIntent();
            startPlayback();

        } else {
            Log.d("NowPlayingActivity", "onNewIntent()==================this intent is sent from notification");
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch reveals the controls, and the event is reported as consumed.
        controllerOverlay.showControls();
        return true;
    }

    @Override
    public void onResume() {
        Log.d("555", "onResume()==========================");
        super.onResume();
        // Matches the overlay's play or pause state to the service when it is already bound.
        if (service != null) {
            try {
                boolean playing = service.isPlaying();
                if (playing) {
                    Log.d("onResume", (new StringBuilder("mService.isPlaying()~~~~~~~~~~~~~~~")).append(service.isPlaying()).toString());
                    controllerOverlay.showPlaying();
                } else {

                    Log.d("onResume", (new StringBuilder("else mService.isPlaying()~~~~~~~~~~~~~~~~~~~~~")).append(service.isPlaying()).toString());

                    controllerOverlay.showPaused();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }
        // resumed is set before refreshControls so the progress chain it starts passes
        // scheduleProgress's check.
        resumed = true;
        refreshControls();
        // progressTask runs on progressHandler separately from the message 1 progress chain.
        progressHandler.post(progressTask);

    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Keeps the one-shot flag in the saved state bundle.
        bundle.putBoolean("oneshot", oneShot);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // Wraps the binder in the service interface; the idle handler added next runs once the
        // main queue has nothing else to do.
        service = PlaybackService.PlaybackServiceStub.asInterface(binder);
        Looper.myQueue().addIdleHandler(new ServiceIdleHandler(this));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.d("NowPlayingActivity", "onStop()==========================");
        // Clearing resumed and removing pending message 1 ends the progress refresh chain while
        // the screen is not visible.
        resumed = false;
        messageHandler.removeMessages(1);
        super.onStop();
    }

    /**
     * The what codes 3 to 6 route work to the art worker (3, 5) and results back to messageHandler
     * (4, 6).
     */
    private static final int ACTION_LOAD_COVER_ON = 3;
    private static final int SET_COVER_DRAWABLE = 4;
    private static final int ACTION_LOAD_TITLE = 5;
    private static final int SET_TITLE_DRAWABLE = 6;
    /**
     * Thumbnail URL last chosen by selectTrack.
     */
    String currentThumb = null;
    private boolean seeking = false;
    private final BroadcastReceiver commandReceiver;
    private final View.OnClickListener clickListener;
    /**
     * Seek target in ms, or -1 when none is pending.
     */
    private long pendingSeek;
    String title;

    final Handler messageHandler;

    /**
     * Carries the art and album ids in msg.obj for an ACTION_LOAD_COVER_ON request.
     */
    private static class ArtRequest {

        public long artId;
        public long albumId;

        ArtRequest() {
        }
    }

    /**
     * Runs on the art worker's looper. Cover requests send a drawable result back as
     * SET_COVER_DRAWABLE, and title requests send the resolved title back as SET_TITLE_DRAWABLE.
     */
    public class ArtHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ACTION_LOAD_COVER_ON) {
                long albumId = ((ArtRequest) msg.obj).albumId;
                long artId = ((ArtRequest) msg.obj).artId;
                // A null SET_COVER_DRAWABLE is queued 300 ms ahead before the lookup. If art is
                // found it replaces that message and is sent at once; if the lookup finds nothing,
                // the null message is delivered instead.
                Message m = messageHandler.obtainMessage(SET_COVER_DRAWABLE, null);
                messageHandler.removeMessages(SET_COVER_DRAWABLE);
                messageHandler.sendMessageDelayed(m, 300);

                Bitmap bitmap = MusicUtils.getArtwork(NowPlayingActivity.this, artId, albumId);
                if (bitmap == null) {
                    // When the album lookup returns nothing, the lookup is retried with album id
                    // -1.
                    bitmap = MusicUtils.getArtwork(NowPlayingActivity.this, artId, -1L);
                }
                if (bitmap != null) {
                    m = messageHandler.obtainMessage(SET_COVER_DRAWABLE, bitmap);
                    messageHandler.removeMessages(SET_COVER_DRAWABLE);
                    messageHandler.sendMessage(m);
                }
            }
            if (msg.what == ACTION_LOAD_TITLE) {
                String url = (String) msg.obj;

                // Computed on the worker thread and posted to messageHandler for delivery on the
                // main thread.
                String title = getSongTitle(url);

                Message m = messageHandler.obtainMessage(SET_TITLE_DRAWABLE, title);
                messageHandler.sendMessage(m);

            }
        }


        public ArtHandler(Looper looper) {
            super(looper);
        }
    }

    /**
     * Starts its own thread running a Looper and hands that looper to the constructing thread
     * through a wait and notify handshake on lock.
     */
    private static class LooperThread implements Runnable {

        @Override
        public void run() {
            // Setting looper and calling notifyAll under lock wakes the constructor, which is
            // waiting for looper to become non-null.
            synchronized (lock) {
                Looper.prepare();
                looper = Looper.myLooper();
                lock.notifyAll();
            }
            // Blocks until quit() stops the loop.
            Looper.loop();
        }

        public Looper getLooper() {
            return looper;
        }

        public void quit() {
            looper.quit();
        }

        private Looper looper;
        private final Object lock = new Object();


        /**
         * Starts the worker at minimum priority and waits until run has published its looper; an
         * interrupt is swallowed and the wait repeats while looper is null.
         */
        LooperThread(String name) {
            Thread thread = new Thread(null, this, name);
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
            synchronized (lock) {
                while (looper == null) {
                    try {
                        lock.wait();
                    } catch (InterruptedException interruptedexception) {
                    }
                }

            }
        }
    }

    /**
     * Created in onCreate, so it is bound to the main looper; it receives what codes 2 and 3 from
     * updatePlayButton and layoutByOrientation.
     */
    private class ControlHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                default:
                    break;
            }
        }
    }

}
