package com.lenovo.ms.player.music;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import java.util.Random;

/**
 * Plays the track list that NowPlayingActivity hands over through MusicUtils.setPlaylist, one
 * track at a time, and reports its state with the com.lenovo.leos.lephone.music.* broadcasts.
 * It also follows the render server's audio commands (CommandReceiver) and card removal
 * (MediaUnmountReceiver).
 */
public class MediaPlaybackService extends Service {

    static final String PLAYSTATE_CHANGED = "com.lenovo.leos.lephone.music.playstatechanged";
    static final String META_CHANGED = "com.lenovo.leos.lephone.music.metachanged";
    static final String PLAYBACK_COMPLETE = "com.lenovo.leos.lephone.music.playbackcomplete";

    /** True once a track has been opened, so the screen may toggle play and pause. */
    static boolean prepared = false;
    static boolean playbackStopped = false;
    static boolean mediaUnmounted = false;
    static boolean oneShotDisabled = false;
    static boolean isEndPlayerNumber = false;
    static boolean asyncOpenCompleted = true;
    static final TrackEndState trackEndState = new TrackEndState();

    private static String[] playlist;
    private static int currentIndex = 0;
    private static NowPlayingActivity nowPlayingActivity;

    PreparedPlayerState player;
    MediaPlayerHandler mediaplayerHandler;
    PowerManager.WakeLock wakeLock;
    int serviceStartId = -1;
    boolean serviceInUse = false;
    boolean pausedByTransientLossOfFocus = false;
    boolean isSupposedToBePlaying = false;
    boolean oneShotMode = false;
    int repeatMode = 0;
    int shuffleMode = 0;
    PlaybackListener playbackListener;
    int cardId = -1;
    int mediaMountedCount = 0;

    private float volume = 1.0f;
    private boolean muted = false;
    private final Random random = new Random();
    private AudioManager audioManager;
    private AudioFocusListener focusListener;
    private DelayedStopHandler delayedStopHandler;
    private CommandReceiver commandReceiver;
    private MediaUnmountReceiver unmountReceiver;
    private final IBinder binder = new ServiceStub();

    /**
     * Told when playback stops without a following track.
     */
    interface PlaybackListener {
        void onPlaybackStopped();
    }

    static class TrackEndState {
        boolean ended;

        void setEnded(boolean ended) {
            this.ended = ended;
        }
    }

    public static void setPlaylist(String[] uris) {
        playlist = uris;
    }

    public static void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public static void setNowPlayingActivity(NowPlayingActivity activity) {
        nowPlayingActivity = activity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MediaPlaybackService");
        wakeLock.setReferenceCounted(false);
        mediaplayerHandler = new MediaPlayerHandler(this);
        delayedStopHandler = new DelayedStopHandler(this);
        player = new PreparedPlayerState(this, mediaplayerHandler);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        focusListener = new AudioFocusListener(this);
        playbackListener = new PlaybackListener() {
            @Override
            public void onPlaybackStopped() {
                notifyChange(PLAYSTATE_CHANGED);
            }
        };
        cardId = MusicUtils.getCardId(this);

        commandReceiver = new CommandReceiver(this);
        IntentFilter commands = new IntentFilter();
        for (String command : new String[] {"NEXT", "PREVIOUS", "PAUSE", "PLAY", "RESUME", "STOP", "SEEK",
                "VOLUME", "MUTE", "STATUS", "QUIT_PLAYING", "INSERT", "CLEAR"}) {
            commands.addAction("com.lenovo.ms.renderserver.intent.action.command." + command);
        }
        try {
            commands.addDataType("audio/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            Log.e("MediaPlaybackService", e.toString());
        }
        registerReceiver(commandReceiver, commands);
        // the app's own commands carry no data type
        IntentFilter ownCommands = new IntentFilter();
        ownCommands.addAction("com.lenovo.leos.lephone.music.musicservicecommand");
        ownCommands.addAction("com.lenovo.leos.lephone.music.musicservicecommand.togglepause");
        ownCommands.addAction("com.lenovo.leos.lephone.music.filebroken");
        ownCommands.addAction("com.lenovo.leos.lephone.music.asyncopencomplete");
        registerReceiver(commandReceiver, ownCommands);

        unmountReceiver = new MediaUnmountReceiver(this);
        IntentFilter media = new IntentFilter();
        media.addAction(Intent.ACTION_MEDIA_EJECT);
        media.addAction(Intent.ACTION_MEDIA_REMOVED);
        media.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        media.addAction(Intent.ACTION_MEDIA_MOUNTED);
        media.addDataScheme("file");
        registerReceiver(unmountReceiver, media);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        serviceStartId = startId;
        delayedStopHandler.removeCallbacksAndMessages(null);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        delayedStopHandler.removeCallbacksAndMessages(null);
        serviceInUse = true;
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        serviceInUse = false;
        saveState(true);
        // an idle service stops itself a minute after its last client left
        delayedStopHandler.sendEmptyMessageDelayed(0, 60000);
        return true;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(commandReceiver);
        unregisterReceiver(unmountReceiver);
        audioManager.abandonAudioFocus(focusListener);
        mediaplayerHandler.removeCallbacksAndMessages(null);
        delayedStopHandler.removeCallbacksAndMessages(null);
        player.release();
        wakeLock.release();
        super.onDestroy();
    }

    /** Broadcasts one of the music state actions, with the current track. */
    void notifyChange(String what) {
        Intent intent = new Intent(what);
        intent.putExtra("index", currentIndex);
        intent.putExtra("playing", isPlaying());
        sendBroadcast(intent);
    }

    public boolean isPlaying() {
        return isSupposedToBePlaying;
    }

    public void play() {
        if (!player.isInitialized()) {
            return;
        }
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        player.start();
        playbackStopped = false;
        if (!isSupposedToBePlaying) {
            isSupposedToBePlaying = true;
            notifyChange(PLAYSTATE_CHANGED);
        }
    }

    public void pause() {
        if (isSupposedToBePlaying) {
            player.pause();
            isSupposedToBePlaying = false;
            notifyChange(PLAYSTATE_CHANGED);
        }
    }

    /**
     * removeStatusIcon is kept for the callers' protocol; with it the track is also forgotten.
     */
    public void stop(boolean removeStatusIcon) {
        player.stop();
        playbackStopped = true;
        if (isSupposedToBePlaying) {
            isSupposedToBePlaying = false;
            notifyChange(PLAYSTATE_CHANGED);
        }
    }

    /**
     * Moves to the following track: a random one in shuffle mode, the first again after the last
     * in repeat-all mode. Past the end, force only keeps the current track; otherwise playback
     * ends with playbackcomplete.
     */
    public void next(boolean force) {
        int size = getTrackCount();
        if (size <= 0) {
            return;
        }
        int index;
        if (shuffleMode == 1) {
            index = random.nextInt(size);
        } else if (currentIndex + 1 < size) {
            index = currentIndex + 1;
        } else if (repeatMode == 2) {
            index = 0;
        } else {
            if (!force) {
                stop(false);
                notifyChange(PLAYBACK_COMPLETE);
            }
            return;
        }
        openTrack(index);
    }

    public void prev() {
        if (currentIndex > 0) {
            openTrack(currentIndex - 1);
        }
    }

    private int getTrackCount() {
        if (playlist == null) {
            return 0;
        }
        // the screen's array ends with an unused null slot
        int size = playlist.length;
        while (size > 0 && playlist[size - 1] == null) {
            size--;
        }
        return size;
    }

    private void openTrack(int index) {
        currentIndex = index;
        NowPlayingActivity.currentIndex = index;
        String uri = playlist[index];
        open(uri.startsWith("file://") ? Uri.decode(uri).substring(7) : uri, oneShotMode);
        play();
    }

    /**
     * Opens a path or URI for the current index and tells the screen which track it is. An http
     * track is prepared asynchronously and starts on asyncopencomplete; a track that cannot be
     * opened is reported with the com.file.breken broadcast.
     */
    public void open(String path, boolean oneShot) {
        oneShotMode = oneShot;
        trackEndState.setEnded(false);
        if (path.startsWith("http://")) {
            player.openAsync(path);
        } else {
            player.open(path, oneShot);
        }
        prepared = true;
        if (nowPlayingActivity != null) {
            nowPlayingActivity.selectTrack(currentIndex);
        }
        if (!path.startsWith("http://") && !player.isInitialized()) {
            sendBroadcast(new Intent("com.file.breken"));
        }
        notifyChange(META_CHANGED);
    }

    public Uri getCurrentUri() {
        String path = player.getPath();
        return path == null ? null : Uri.parse(path);
    }

    public long seek(long position) {
        return player.seek(position);
    }

    long position() {
        return player.position();
    }

    long duration() {
        return player.duration();
    }

    /**
     * Volume in percent, as the render server sends it.
     */
    public void setVolume(float percent) {
        volume = Math.max(0f, Math.min(1f, percent / 100f));
        if (!muted) {
            player.setVolume(volume);
        }
    }

    public void setMute(boolean mute) {
        muted = mute;
        player.setVolume(mute ? 0f : volume);
    }

    /**
     * Answers the render server's STATUS command with the state of the current track; times are
     * in whole seconds.
     */
    public void reportStatus() {
        Intent intent = new Intent("com.lenovo.ms.renderserver.intent.action.command.results.STATUS");
        intent.putExtra("result", 0);
        intent.putExtra("position", (int) (position() / 1000));
        intent.putExtra("duration", (int) (duration() / 1000));
        intent.putExtra("index", currentIndex);
        intent.putExtra("status", isPlaying() ? "playing" : playbackStopped ? "stopped" : "paused");
        intent.putExtra("mute", muted ? 1 : 0);
        intent.putExtra("volume", (int) (volume * 100));
        intent.setType("audio/*");
        sendBroadcast(intent);
    }

    /**
     * Keeps the list, index and position so reloadQueue can restore them; full also keeps the list.
     */
    void saveState(boolean full) {
        SharedPreferences.Editor editor = getSharedPreferences("Music", MODE_PRIVATE).edit();
        if (full && playlist != null) {
            StringBuilder queue = new StringBuilder();
            for (int i = 0; i < getTrackCount(); i++) {
                queue.append(playlist[i]).append('\n');
            }
            editor.putString("queue", queue.toString());
            editor.putInt("cardid", cardId);
        }
        editor.putInt("curpos", currentIndex);
        editor.putLong("seekpos", player.isInitialized() ? player.position() : 0);
        editor.commit();
    }

    /**
     * Restores the list saved on this card when the service has none.
     */
    void reloadQueue() {
        SharedPreferences prefs = getSharedPreferences("Music", MODE_PRIVATE);
        String queue = prefs.getString("queue", "");
        if (playlist == null && queue.length() > 0 && prefs.getInt("cardid", -1) == cardId) {
            playlist = queue.split("\n");
            currentIndex = Math.min(prefs.getInt("curpos", 0), playlist.length - 1);
        }
    }

    /**
     * Stops the track when it lies on the storage being removed.
     */
    void closeExternalStorageFiles(String storagePath) {
        String path = player.getPath();
        if (path == null || storagePath == null || path.startsWith(storagePath)) {
            stop(true);
            notifyChange("com.lenovo.leos.lephone.music.queuechanged");
            notifyChange(META_CHANGED);
        }
    }

    void resumeAfterFocusGain() {
        mediaplayerHandler.sendEmptyMessage(4);
    }

    /**
     * The MediaPlayer with the state the listeners work on. Its handler gets track end (1),
     * wakelock release (2) and recovery after server death (3).
     */
    static class PreparedPlayerState {
        final MediaPlaybackService service;
        Handler handler;
        MediaPlayer mediaPlayer;
        boolean isPrepared;
        private String path;
        private final ErrorHandlerHolder errorHolder;

        PreparedPlayerState(MediaPlaybackService service, Handler handler) {
            this.service = service;
            this.handler = handler;
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setWakeMode(service, PowerManager.PARTIAL_WAKE_LOCK);
            errorHolder = new ErrorHandlerHolder(service, this);
        }

        private void listen() {
            mediaPlayer.setOnCompletionListener(new CompletionListener(this));
            mediaPlayer.setOnErrorListener(new ErrorListener(this));
            mediaPlayer.setOnPreparedListener(new PreparedListener(this));
        }

        String getPath() {
            return path;
        }

        void open(String path, boolean oneShot) {
            this.path = path;
            isPrepared = false;
            try {
                mediaPlayer.reset();
                listen();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepare();
                isPrepared = true;
            } catch (Exception e) {
                Log.e("MediaPlaybackService", "open failed: " + path, e);
            }
        }

        void openAsync(String path) {
            this.path = path;
            isPrepared = false;
            asyncOpenCompleted = false;
            try {
                mediaPlayer.reset();
                listen();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(path);
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                asyncOpenCompleted = true;
                Log.e("MediaPlaybackService", "open failed: " + path, e);
            }
        }

        boolean isInitialized() {
            return isPrepared;
        }

        void start() {
            mediaPlayer.start();
        }

        void pause() {
            mediaPlayer.pause();
        }

        void stop() {
            if (isPrepared) {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
            isPrepared = false;
        }

        void release() {
            stop();
            mediaPlayer.release();
        }

        long position() {
            return isPrepared ? mediaPlayer.getCurrentPosition() : -1;
        }

        long duration() {
            return isPrepared ? mediaPlayer.getDuration() : -1;
        }

        long seek(long position) {
            if (isPrepared) {
                mediaPlayer.seekTo((int) position);
            }
            return position;
        }

        void setVolume(float volume) {
            mediaPlayer.setVolume(volume, volume);
        }

        /**
         * A broken file: the error handler stops, shows the error and skips the track.
         */
        void reportError(String what) {
            Log.d("MediaPlaybackService", "reportError " + what);
            errorHolder.errorHandler.sendEmptyMessage(1);
        }

        /**
         * Drops the tracks first..last (inclusive) from the list; when the current one goes,
         * playback stops.
         */
        void removeTracks(int first, int last) {
            int size = service.getTrackCount();
            if (size == 0 || first >= size) {
                return;
            }
            last = Math.min(last, size - 1);
            String[] rest = new String[size - (last - first + 1) + 1];
            int n = 0;
            for (int i = 0; i < size; i++) {
                if (i < first || i > last) {
                    rest[n++] = playlist[i];
                }
            }
            playlist = rest;
            if (currentIndex >= first && currentIndex <= last) {
                service.stop(true);
                currentIndex = 0;
            } else if (currentIndex > last) {
                currentIndex -= last - first + 1;
            }
        }
    }

    /**
     * What PlayerErrorHandler works on.
     */
    static class ErrorHandlerHolder {
        final MediaPlaybackService service;
        final Context context;
        final PreparedPlayerState player;
        final PlayerErrorHandler errorHandler;
        boolean suppressErrorToast = false;

        ErrorHandlerHolder(MediaPlaybackService service, PreparedPlayerState player) {
            this.service = service;
            this.context = service;
            this.player = player;
            this.errorHandler = new PlayerErrorHandler(this);
        }

        void reopenCurrent() {
            String path = player.getPath();
            if (path != null) {
                service.open(path, service.oneShotMode);
            }
        }

        void skipTrack(boolean force) {
            service.next(force);
        }
    }

    private class ServiceStub extends PlaybackService.PlaybackServiceStub {
        @Override
        public boolean isPlaying() {
            return MediaPlaybackService.this.isPlaying();
        }

        @Override
        public void play() {
            MediaPlaybackService.this.play();
        }

        @Override
        public void pause() {
            MediaPlaybackService.this.pause();
        }

        @Override
        public void stop() {
            MediaPlaybackService.this.stop(true);
        }

        @Override
        public void next() {
            MediaPlaybackService.this.next(true);
        }

        @Override
        public void prev() {
            MediaPlaybackService.this.prev();
        }

        @Override
        public long seek(long position) {
            return MediaPlaybackService.this.seek(position);
        }

        @Override
        public long position() {
            return MediaPlaybackService.this.position();
        }

        @Override
        public long duration() {
            return MediaPlaybackService.this.duration();
        }

        @Override
        public boolean isFirstTrack() {
            return currentIndex <= 0;
        }

        @Override
        public boolean isLastTrack() {
            return currentIndex >= getTrackCount() - 1;
        }

        @Override
        public int getRepeatMode() {
            return repeatMode;
        }

        @Override
        public void setRepeatMode(int mode) {
            repeatMode = mode;
        }

        @Override
        public int getShuffleMode() {
            return shuffleMode;
        }

        @Override
        public void setShuffleMode(int mode) {
            shuffleMode = mode;
        }

        @Override
        public void openFile(String path, boolean oneShot) {
            open(path, oneShot);
        }
    }
}
