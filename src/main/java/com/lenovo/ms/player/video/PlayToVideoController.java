/*
 * Drives video playback on a remote device through a RemotePlayer and mirrors its state in a
 * PlayToControllerOverlay that covers the local player. The constructor builds the overlay, then
 * handleIntent looks up the target device, creates the RemotePlayer with three listeners, and
 * either starts a play request on a background task or asks for the remote playlist. Remote
 * callbacks come back through applyPlayState for times, status and volume, through the playlist
 * callbacks for title, thumbnail and panel state, and through the error handler. Overlay controls
 * call the listener methods, which forward pause, resume, seek, volume and play-at to the device.
 */
package com.lenovo.ms.player.video;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import com.lenovo.ms.LocalPlayerResProxy;
import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.player.devices.DeviceRegistry;
import com.lenovo.ms.player.devices.ServiceManager;
import com.lenovo.ms.player.gadget.PlayToControlButton;
import com.lenovo.ms.player.gadget.PlayToControllerOverlay;
import com.lenovo.ms.player.gadget.RemotePlayer;
import com.lenovo.ms.player.media.MediaItem;
import com.lenovo.ms.player.media.PlayerControl;
import com.lenovo.ms.player.playcontrol.MediaPlayControlService;
import com.lenovo.ms.reaper.LpsReaper;
import com.lenovo.ms.reaper.UMengShowReaper;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public class PlayToVideoController implements PlayerControl.Listener, PlayToControlButton.VolumeKeyListener {
    final PlayerControl overlay;
    private final Handler handler;
    private final Context appContext;
    private final MovieActivity activity;
    private String deviceId;
    private MagicDevice.DeviceType targetDeviceType;
    private RemotePlayer device;
    private final int placeholderFour;
    private final int placeholderThree;
    /**
     * Index into the remote playlist, set by the restore intent and by every progress report; the
     * playlist callbacks start the item at this index.
     */
    private int playIndex;
    /**
     * Last status string reported by the remote; stopRemoteIfIdle compares it with "playing".
     */
    private String currentPlayStatus;
    private String durationText;
    /**
     * Total length in seconds from the last parsed duration; seekForward clamps its target to it.
     */
    private int duration;
    private String mediaTitle;
    /**
     * Seconds moved by next and previous; only setDuration sets it, as a tenth of duration but
     * never below 1.
     */
    private int seekStep;
    /**
     * While true, applyRemoteVolume drops remote volume reports unless the volume button is being
     * adjusted.
     */
    boolean remoteVolumeLocked;
    /**
     * Seek target in seconds from onSeekEnd; the next applySeek shows it once in place of the
     * reported position and then clears it.
     */
    private int pendingSeekSeconds;
    /**
     * Time of the last volume key press, used to throttle onVolumeKey to one remote call per 300
     * ms pause.
     */
    private long lastVolumeChangeTime;
    /**
     * When non-zero, replaces the next reported volume in applyRemoteVolume and is then cleared.
     */
    int pendingVolume;
    /**
     * Mute value from the last progress report, passed as the second argument of setRemoteVolume.
     */
    private int remoteMute;
    /**
     * Content URI of the current video; onSwipeDown looks it up in the local video list to pick
     * the index to resume.
     */
    private Uri mediaUri;
    /**
     * Remote playback position in seconds, -1 until the first progress report arrives.
     */
    private int currentPosition;
    /**
     * Start position sent with the play request; read from the PLAY_TO intent extras.
     */
    private long seekPosition;
    private Drawable sourceDrawable;
    /**
     * Bitmap behind sourceDrawable when a MediaStore thumbnail was found; release recycles it.
     */
    private Bitmap thumbnail;
    /**
     * Remote volume from the last report, -1 until one arrives, which makes applyRemoteVolume do
     * nothing.
     */
    private int volumeLevel;
    private final SeekBar volumeSeekBar;
    private final SeekBar.OnSeekBarChangeListener volumeSeekListener;

    /**
     * Hides the local video view and every other child of the container, then adds the overlay and
     * wires its listeners before handleIntent runs, so device callbacks find the overlay ready.
     * videoContainer must be a ViewGroup or the casts throw.
     */
    public PlayToVideoController(View videoContainer, MovieActivity activity, Intent intent) {
        placeholderFour = 0;
        placeholderThree = 0;
        playIndex = 0;
        // Starts from the status the playback service reports until the first progress report
        // replaces it.
        currentPlayStatus = MediaPlayControlService.getPlayStatus();
        durationText = null;
        duration = 0;
        mediaTitle = "";
        handler = new VideoMessageHandler(this);
        remoteVolumeLocked = false;
        pendingSeekSeconds = 0;
        lastVolumeChangeTime = 0;
        pendingVolume = 0;
        remoteMute = 0;
        mediaUri = null;
        currentPosition = -1;
        seekPosition = 0;
        sourceDrawable = null;
        targetDeviceType = null;
        thumbnail = null;
        volumeLevel = -1;
        volumeSeekListener = new VideoSeekBarListener(this);
        videoContainer.findViewById(LocalPlayerResProxy.get_video_id_videoview()).setVisibility(View.GONE);
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        hideChildViews(videoContainer);

        this.overlay = new PlayToControllerOverlay(activity);
        ((ViewGroup) videoContainer).addView(this.overlay.getView());
        this.overlay.getView().setVisibility(View.VISIBLE);
        this.overlay.getView().findViewById(LocalPlayerResProxy.get_source_target_layout())
                .setVisibility(View.VISIBLE);
        this.overlay.setListener(this);
        ((PlayToControllerOverlay) this.overlay).setVolumeSeekListener(
                volumeSeekListener);
        ((PlayToControllerOverlay) this.overlay).getVolumeButton()
                .setVolumeKeyListener(this);
        volumeSeekBar = ((PlayToControllerOverlay) this.overlay).getVolumeSeekBar();
        // Remote volume values are passed straight to setProgress, so the bar treats them as 0 to
        // 100.
        volumeSeekBar.setMax(100);
        handleIntent(intent);
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onPlayToClick(View root) {
    }

    private void resumePlayback() {
        device.resume();
    }

    /**
     * Stops the remote and records the action with both reporting helpers; pausePlayback does the
     * same for pause.
     */
    private void stopPlayback() {
        device.stop();
        UMengShowReaper.getInstance().controlPlayback(appContext, "stop");
        LpsReaper.getInstance().controlPlayback("stop");
    }

    private void pausePlayback() {
        device.pause();
        UMengShowReaper.getInstance().controlPlayback(appContext, "pause");
        LpsReaper.getInstance().controlPlayback("pause");
    }

    /**
     * Converts seconds to milliseconds for the overlay, so 90 of 600 becomes 90000 of 600000; the
     * current value is returned unchanged.
     */
    private int updateTimes(int current, int total) {
        overlay.setTimes(current * 1000, total * 1000);
        return current;
    }

    /**
     * Throws InvalidParameterException on a null or empty list; the request is of type "video",
     * targets deviceId and starts at seekPosition.
     */
    private RemotePlayer.MediaRequest buildPlayRequest(List<Uri> uris) {
        if (uris == null || uris.size() <= 0) {
            throw new InvalidParameterException();
        }
        RemotePlayer.MediaRequest request = new RemotePlayer.MediaRequest("video", this.deviceId, null);
        request.setUris(uris);
        request.setPosition(seekPosition);
        return request;
    }

    @Override
    public void onBack() {
    }

    @Override
    public boolean handleTouchUp() {
        return false;
    }

    @Override
    public void onSeekEnd(int progress) {
        // The bar reports milliseconds, so 125400 becomes 125 seconds, both sent to the remote and
        // kept so the next progress report displays it.
        pendingSeekSeconds = progress / 1000;
        seekToSeconds(String.valueOf(progress / 1000));
    }

    @Override
    public void onSeekStart() {
    }

    @Override
    public void onReplay() {
        // Replay asks the remote to play at position 0.
        playAtPosition(0);
    }

    @Override
    public void onNext() {
        // Next and previous seek within the current video by seekStep instead of changing items.
        seekForward();
    }

    /**
     * Returns null for a null list, a negative position or a position at or past the end;
     * otherwise prefers the filename over the title and also stores the result in mediaTitle,
     * which applyMediaTitle shows.
     */
    private String resolveMediaTitle(List<MediaItem> items, int position) {
        if (items == null || position < 0) {
            return null;
        }
        int size = items.size();
        if (size <= 0 || size <= position) {
            return null;
        }
        MediaItem item = items.get(position);
        mediaTitle = (item.getFilename() != null) ? item.getFilename() : item.getTitle();
        return mediaTitle;
    }

    @Override
    public void onSwipeUp() {
    }

    @Override
    public void onSeekTo(int time) {
    }

    @Override
    public void onVolumeKey(int delta) {
        // Presses within 300 ms of the previous one are dropped, but every press restarts the
        // window, so a fast run of presses sends only its first.
        if (System.currentTimeMillis() - lastVolumeChangeTime > 300) {
            device.setVolume(delta);
        }
        lastVolumeChangeTime = System.currentTimeMillis();
    }

    @Override
    public void onPauseClicked() {
        pausePlayback();
    }

    @Override
    public void onPlay() {
        resumePlayback();
    }

    @Override
    public void onPrevious() {
        seekBackward();
    }

    /**
     * Pulls playback back to this phone: starts PULL_BACK_PLAY with all local video URIs, their
     * URLs under "title", the current position in seconds and the index of mediaUri in that list,
     * which is -1 when it is absent.
     */
    @Override
    public void onSwipeDown() {
        // The remote binding is released first and device is cleared, so later device commands
        // need a new RemotePlayer.
        if (device != null) {
            device.unbindService();
            device = null;
        }
        Intent intent = new Intent();
        List<Uri> paths = new ArrayList<Uri>();
        List<MediaInfo> list = VideoListLoader.getInstance().listVideos(this.activity, this.activity.getContentResolver(), null);
        List<Uri> uris = new ArrayList<Uri>();
        List<String> mediaIds = new ArrayList<String>();
        List<String> urls = new ArrayList<String>();
        if (list != null && list.size() > 0) {
            for (MediaInfo info : list) {
                uris.add(info.getContentUri());
                mediaIds.add(String.valueOf(info.getMediaId()));
                urls.add(info.getUrl());
            }
        }
        int index = uris.indexOf(this.mediaUri);
        intent.putExtra("position", currentPosition);
        intent.setAction("com.lenovo.ms.show.intent.action.PULL_BACK_PLAY");
        intent.putExtra("index", index);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, (ArrayList<Uri>) uris);
        intent.putStringArrayListExtra("title", (ArrayList<String>) urls);
        intent.setType("video/*");
        activity.startActivity(intent);
    }

    /**
     * Resolves the request's items and starts remote play on a background thread, then hands the
     * first item's title to handler as message 3; any exception is only logged.
     */
    private class LoadMediaTask extends AsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(Object... args) {
            try {
                Object target = args[0];
                List<MediaItem> items = device.resolveItems(appContext, target);
                // args[0] must be the MediaRequest built by buildPlayRequest; any other type fails
                // the cast and is only logged.
                RemotePlayer.MediaRequest request = (RemotePlayer.MediaRequest) target;
                request.setItems(items);
                device.play(request);
                String title = resolveMediaTitle(items, 0);
                Message msg = handler.obtainMessage(3, title);
                handler.sendMessage(msg);
            } catch (Exception e) {
                Log.e("MagicShow", e.getMessage(), e);
            }
            return null;
        }
    }

    @Override
    public void onZoom() {
        // Zoom stops remote playback and reports it.
        stopPlayback();
    }

    @Override
    public void onControlsHidden() {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onPauseRequest() {
        pausePlayback();
    }

    void setVolume(int volume) {
        device.setVolume(volume);
    }

    @Override
    public void onControlsShown() {
    }

    private void seekForward() {
        // The step is a tenth of duration (see setDuration), and the target is clamped to
        // duration.
        int target = currentPosition + seekStep;
        if (target > duration) {
            target = duration;
        }
        seekToSeconds(String.valueOf(target));
    }

    /**
     * The remote takes the position as a decimal string of seconds; a null string sends nothing.
     */
    private void seekToSeconds(String delaySeconds) {
        if (delaySeconds != null) {
            device.seekTo(delaySeconds);
        }
    }

    /**
     * Clamps at 0, so position 20 with step 30 seeks to 0.
     */
    private void seekBackward() {
        int target = currentPosition - seekStep;
        if (target < 0) {
            target = 0;
        }
        seekToSeconds(String.valueOf(target));
    }

    /**
     * Unlike stopPlayback this stop is not reported to either helper.
     */
    private void stopRemote() {
        device.stop();
    }

    /**
     * Picks one of four icon levels: 0 for zero or below, 1 up to a third, 2 up to two thirds, 3
     * above; 50 gives 0.5 and level 2.
     */
    private void updateVolumeBackground(float percent) {
        if (percent > 0f) {
            if (percent / 100 <= 1.0 / 3) {
                ((PlayToControllerOverlay) overlay).getVolumeButton()
                        .setVolumBackground(1);
            } else if (percent / 100 > 1.0 / 3 && percent / 100 <= 2.0 / 3) {
                ((PlayToControllerOverlay) overlay).getVolumeButton()
                        .setVolumBackground(2);
            } else {
                ((PlayToControllerOverlay) overlay).getVolumeButton()
                        .setVolumBackground(3);
            }
        } else {
            ((PlayToControllerOverlay) overlay)
                    .getVolumeButton().setVolumBackground(0);
        }
    }

    /**
     * PC, TV and PAD each have their own icon; any other type, including null, gets the phone
     * icon.
     */
    private void updateTargetDeviceDrawable(MagicDevice.DeviceType t) {
        if (MagicDevice.DeviceType.PC == t) {
            ((PlayToControllerOverlay) overlay)
                    .setTagetDeviceDrawable(LocalPlayerResProxy.get_play_control_pc());
        } else if (MagicDevice.DeviceType.TV == t) {
            ((PlayToControllerOverlay) overlay)
                    .setTagetDeviceDrawable(LocalPlayerResProxy.get_play_control_tv());
        } else if (MagicDevice.DeviceType.PAD == t) {
            ((PlayToControllerOverlay) overlay)
                    .setTagetDeviceDrawable(LocalPlayerResProxy.get_play_control_pad());
        } else {
            ((PlayToControllerOverlay) overlay).setTagetDeviceDrawable(LocalPlayerResProxy.get_play_control_source_phone());
        }
    }

    /**
     * Handles playlist and play results from the remote and finishes the activity when the remote
     * stops.
     */
    private class VideoPlayCallback extends RemotePlayer.NullPlaybackListener {
        @Override
        public void onPlayListChanged(List<MediaItem> items) {
            // A null or empty playlist triggers another playlist request; a NullPointerException
            // there, such as with no device, is only logged.
            if (items != null && items.size() > 0) {
                startPlaylistAt(items, playIndex);
            } else {
                try {
                    device.requestPlayList();
                } catch (NullPointerException npe) {
                    Log.e("MagicShow", npe.getMessage(), npe);
                }
            }
        }

        @Override
        public void onItemsLoaded(List<MediaItem> items) {
            startPlaylistAt(items, playIndex);
        }

        /**
         * A remote stop closes the whole activity.
         */
        @Override
        public void onStopped() {
            if (activity != null) {
                activity.finish();
            }
        }

        @Override
        public void onClearPlayListResult(boolean finished) {
        }

        @Override
        public void onPlayAtResult(boolean success) {
            onRemotePlayResult(success);
        }

        @Override
        public void onInsertPlayListResult(boolean playing) {
            setRemoteActive(playing);
        }
    }

    /**
     * Updates are ignored completely while the status request did not finish. The duration is
     * passed through setDuration before applySeek, so seekStep matches the new total before times
     * are shown.
     */
    private void applyPlayState(boolean finished, String state, int currentIndex, int position, int volume, int mute, int duration) {
        if (finished) {
            durationText = String.valueOf(duration);
            currentPlayStatus = state;
            playIndex = currentIndex;
            currentPosition = position;
            volumeLevel = volume;
            remoteMute = mute;

            setDuration(durationText);
            applySeek(currentPosition, duration);
            ((PlayToControllerOverlay) overlay)
                    .setCurrentPlayStatus(currentPlayStatus);
            applyRemoteVolume(volumeLevel, remoteMute);
        }
    }

    /**
     * For an index inside the list it shows the item's title and thumbnail, remembers its content
     * URI, enables the panel and resets the times; any other input disables the panel.
     */
    private void startPlaylistAt(List<MediaItem> items, int startIndex) {
        if (items != null && startIndex >= 0) {
            int size = items.size();
            if (size > 0 && size > startIndex) {
                applyMediaTitle(resolveMediaTitle(items, startIndex));
                List<String> ids = new ArrayList<String>();
                String thumbUrl = items.get(startIndex).getThumbnailUrl();
                if (thumbUrl != null) {
                    // The id is the text between the first "=" and the first "&" of the thumbnail
                    // URL, so "...?id=42&size=s" yields "42"; a URL lacking either sign makes
                    // substring throw.
                    ids.add(thumbUrl.substring(thumbUrl.indexOf("=") + 1, thumbUrl.indexOf("&")));
                }
                // Built from the item id so onSwipeDown can match it against the local video list.
                mediaUri = Uri.parse("content://media/external/video/media/"
                        + items.get(startIndex).getId());
                loadThumbnail(ids);
                setControlPanelEnabled(true);
                // Null leaves duration and seekStep as they were. applySeek(0, 0) then resets the
                // displayed times.
                setDuration(null);
                applySeek(0, 0);
                return;
            }
        }
        setControlPanelEnabled(false);
    }

    /**
     * Receives the insert-playlist result: success enables the panel and resets the times; failure
     * disables the panel, resets progress and reports the failure to both helpers.
     */
    private void setRemoteActive(boolean active) {
        if (active) {
            setControlPanelEnabled(true);
            setDuration(null);
            applySeek(0, 0);
            return;
        }
        setControlPanelEnabled(false);
        resetProgress();
        UMengShowReaper.getInstance().insertPlaylistFailed(appContext);
        LpsReaper.getInstance().insertPlaylistFailed();
    }

    private void resetProgress() {
        setDuration(null);
        applySeek(0, 0);
    }

    /**
     * Success only parses duration 0, which makes seekStep 1 until a progress report brings the
     * real length; failure shows a toast.
     */
    private void onRemotePlayResult(boolean success) {
        if (success) {
            setDuration(String.valueOf(0));
        } else {
            Toast.makeText(activity,
                    LocalPlayerResProxy.get_play_to_remote_failed_to_play(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Negative positions show as 0, and a pending seek from onSeekEnd wins once, so a report of 40
     * with 125 pending shows 125 and clears it.
     */
    private void applySeek(int current, int total) {
        if (current < 0) {
            current = 0;
        }
        if (pendingSeekSeconds != 0) {
            current = pendingSeekSeconds;
            pendingSeekSeconds = 0;
        }
        updateTimes(current, total);
    }

    /**
     * A negative volume, meaning no report yet, changes nothing. A non-zero pendingVolume replaces
     * the reported value and is cleared just before the lock check, so that check skips the update
     * only when the volume is locked and the button is not adjusting.
     */
    private void applyRemoteVolume(int volume, int volumeMax) {
        boolean active = ((PlayToControllerOverlay) overlay).getVolumeButton()
                .isAdjusting();
        if (volume < 0) {
            return;
        }
        if (pendingVolume != 0) {
            volume = pendingVolume;
            pendingVolume = 0;
        }
        if (remoteVolumeLocked || active) {
            if (!(active && pendingVolume == 0)) {
                return;
            }
        }
        ((PlayToControllerOverlay) overlay)
                .getVolumeButton().setRemoteVolume(volume, volumeMax);
        volumeSeekBar.setProgress(volume);
    }

    private void setControlPanelEnabled(boolean enabled) {
        ((PlayToControllerOverlay) overlay)
                .setPlayControllPanelEnable(enabled);
    }

    /**
     * Shows mediaTitle, which resolveMediaTitle sets before this is called.
     */
    void applyMediaTitle(String title) {
        overlay.setMediaTitle(mediaTitle);
    }

    /**
     * Starts from the phone icon and swaps in the MediaStore mini thumbnail of the first id when
     * one exists; either way the overlay gets a source drawable. The first id must parse as a long
     * or NumberFormatException is thrown.
     */
    private void loadThumbnail(List<String> mediaIds) {
        sourceDrawable = activity.getResources().getDrawable(
                LocalPlayerResProxy.get_play_control_source_phone());
        if (mediaIds != null && mediaIds.size() > 0) {
            long id = Long.parseLong(mediaIds.get(0));
            ContentResolver cr = activity.getContentResolver();
            thumbnail = MediaStore.Video.Thumbnails.getThumbnail(cr, id, MediaStore.Video.Thumbnails.MINI_KIND, null);
            if (thumbnail != null) {
                sourceDrawable = new BitmapDrawable(activity.getResources(), thumbnail);
            }
            ((PlayToControllerOverlay) overlay)
                    .setSourceDrawable(sourceDrawable);
        } else {
            ((PlayToControllerOverlay) overlay)
                    .setSourceDrawable(sourceDrawable);
        }
    }

    /**
     * Builds the config from the intent extras deviceId, appliedToken, issuedToken and type, and
     * registers listeners for progress, playlist results and errors.
     */
    private RemotePlayer createRemoteDevice(Intent intent) {
        RemotePlayer.PlayConfig config = new RemotePlayer.PlayConfig(
                intent.getStringExtra("deviceId"),
                intent.getStringExtra("appliedToken"),
                intent.getStringExtra("issuedToken"),
                intent.getStringExtra("type"));
        RemotePlayer remotePlayer = new RemotePlayer(appContext, config, ServiceManager.getAppId(2));
        remotePlayer.registerListener(new PlayStateRelay());
        remotePlayer.registerListener(new VideoPlayCallback());
        remotePlayer.registerListener(new PlayErrorHandler());
        return remotePlayer;
    }

    public void onPause() {
    }

    /**
     * Error 40 finishes the activity; error 4 saves the max-retry flag and shows dialog 10 unless
     * the activity is finishing; other codes are ignored.
     */
    private class PlayErrorHandler extends RemotePlayer.NullIndexListener {
        @Override
        public void onPlayError(int errorCode) {
            switch (errorCode) {
                case 40:
                    if (activity != null) {
                        activity.finish();
                    }
                    break;
                case 4:
                    if (activity != null && !activity.isFinishing()) {
                        // The flag stays in the activity's preferences so showMaxRetryDialog can
                        // show dialog 10 again later and clear it.
                        saveMaxRetry(true);
                        activity.showDialog(10);
                    }
                    break;
                default:
                    return;
            }
        }
    }

    public class PlayStateRelay extends RemotePlayer.NullProgressListener {
        @Override
        public void onProgressChanged(boolean finished, String state, int currentIndex, int position, int volume, int mute, int duration) {
            applyPlayState(finished, state, currentIndex, position, volume, mute, duration);
        }
    }

    /**
     * Null or empty input leaves duration and seekStep unchanged. Otherwise seekStep is a tenth of
     * durations over 10, else 1, so 600 gives 60 and 7 gives 1; a non-numeric string throws
     * NumberFormatException.
     */
    private void setDuration(String value) {
        if (!TextUtils.isEmpty(value)) {
            duration = Integer.parseInt(value);
            if (duration > 10) {
                seekStep = duration / 10;
            } else {
                seekStep = 1;
            }
        }
    }

    private void showDeviceInfoError() {
        Toast.makeText(activity, LocalPlayerResProxy.get_play_to_remote_failed_to_remote_device_info(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Throws on a null intent; missing extras or an unknown deviceId show a toast and return false
     * before any device is created. The RemotePlayer is created once and reused by later intents.
     * PLAY_TO plays the given URIs from seekPosition, NOTIFICATION_RESTORE_PLAY_TO asks for the
     * remote playlist, and other actions only set up the device.
     */
    private boolean processIntent(Intent intent) {
        if (intent == null) {
            throw new InvalidParameterException();
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            showDeviceInfoError();
            return false;
        }
        deviceId = extras.getString("deviceId");
        MagicDevice magicDevice = DeviceRegistry.getInstance().getDevice(deviceId, MagicDevice.DeviceType.UNKNOWN);
        if (magicDevice == null) {
            showDeviceInfoError();
            return false;
        }
        targetDeviceType = magicDevice.getType();
        updateTargetDeviceDrawable(targetDeviceType);
        if (device == null) {
            device = createRemoteDevice(intent);
        }
        String action = intent.getAction();
        if ("com.lenovo.ms.show.intent.action.PLAY_TO".equals(action)) {
            seekPosition = extras.getLong("seekPosition");
            List<Uri> paths = extras.getParcelableArrayList(Intent.EXTRA_STREAM);
            // EXTRA_STREAM must hold at least one URI; the first becomes mediaUri.
            mediaUri = paths.get(0);
            List<String> ids = new ArrayList<String>();
            for (Uri path : paths) {
                String uriString = path.toString();
                // Only content URIs yield a thumbnail id; http and other schemes are skipped.
                if (!TextUtils.isEmpty(uriString) && !uriString.startsWith("http://")) {
                    if (uriString.startsWith("content://")) {
                        ids.add(String.valueOf(ContentUris.parseId(path)));
                    }
                }
            }
            loadThumbnail(ids);
            new LoadMediaTask().execute(buildPlayRequest(paths));
        } else if ("com.lenovo.ms.show.intent.action.NOTIFICATION_RESTORE_PLAY_TO".equals(action)) {
            // Stored before the request so the playlist callbacks start at this index.
            playIndex = intent.getIntExtra("playIndex", 0);
            handleIndex(playIndex);
        }
        return true;
    }

    private void handleIndex(int playIndex) {
        requestPlayList(playIndex);
    }

    /**
     * Uses the same private activity preferences as isMaxRetry; commit writes synchronously before
     * returning.
     */
    private void saveMaxRetry(boolean maxRetry) {
        SharedPreferences.Editor editor = activity.getPreferences(0)
                .edit();
        editor.putBoolean("ismaxretry", maxRetry);
        editor.commit();
    }

    /**
     * INVISIBLE keeps each child's layout space while the overlay is shown on top.
     */
    private void hideChildViews(View container) {
        int count = ((ViewGroup) container).getChildCount();
        for (int i = 0; i < count; i++) {
            ((ViewGroup) container).getChildAt(i).setVisibility(View.INVISIBLE);
        }
    }

    public void handleIntent(Intent intent) {
        if (intent == null) {
            throw new InvalidParameterException();
        }
        processIntent(intent);
    }

    private void requestPlayList(int playIndex) {
        device.getPlayList();
    }

    public View getView() {
        return overlay.getView();
    }

    /**
     * Leaves the remote running and lets the device show a notification if it is still playing.
     */
    public void onStop() {
        if (device != null) {
            device.showNotificationIfPlaying();
        }
    }

    /**
     * Negative positions send nothing; each accepted call is reported as "play".
     */
    void playAtPosition(int position) {
        if (position >= 0) {
            device.playAt(position);
            UMengShowReaper.getInstance().controlPlayback(appContext, "play");
            LpsReaper.getInstance().controlPlayback("play");
        }
    }

    /**
     * Always returns false. While the remote reports "playing" nothing is sent; otherwise the
     * remote is stopped unless the target is a PC or TV, and a NullPointerException, such as with
     * no device, is only logged.
     */
    public boolean stopRemoteIfIdle() {
        if ("playing".equals(currentPlayStatus)) {
            return false;
        }
        try {
            if (!(MagicDevice.DeviceType.PC.equals(targetDeviceType) || MagicDevice.DeviceType.TV.equals(targetDeviceType))) {
                stopRemote();
            }
        } catch (NullPointerException npe) {
            Log.e("MagicShow", npe.getMessage(), npe);
        }
        return false;
    }

    /**
     * Recycles the thumbnail bitmap, drops the drawable and releases the device; device is cleared
     * so a second call does not release it again.
     */
    public void release() {
        if (thumbnail != null) {
            thumbnail.recycle();
        }
        sourceDrawable = null;
        if (device != null) {
            device.release();
            device = null;
        }
    }

    private boolean isMaxRetry() {
        return activity.getPreferences(Context.MODE_PRIVATE).getBoolean("ismaxretry", false);
    }

    /**
     * Shows dialog 10 only when error 4 saved the flag earlier, then clears the flag so it appears
     * once.
     */
    public void showMaxRetryDialog() {
        if (isMaxRetry()) {
            if (activity != null) {
                activity.showDialog(10);
            }
            saveMaxRetry(false);
        }
    }
}
