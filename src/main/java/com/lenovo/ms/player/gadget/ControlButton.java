/*
 * Inflates the video control bar (play-to, zoom, previous, pause, next, volume icon and volume
 * seek bar) into this LinearLayout and turns user input into calls on the ControlCallback given at
 * construction. Each button click calls the callback, disables that button and posts a delayed
 * Handler message whose what code re-enables it, so quick repeat taps are dropped. Volume lives in
 * the music stream of AudioManager: seek bar drags, volume keys, the icon click and setVolume all
 * write the stream and then call syncVolumeUi, which reads it back into the bar and the icon.
 * Touch down and up on any child ask the callback to cancel or schedule hiding of the controls.
 * After release the view fields are null, so the instance is not used again.
 */
package com.lenovo.ms.player.gadget;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.lenovo.ms.LocalPlayerResProxy;
import com.lenovo.ms.player.video.prefs.MiscUtils;

/**
 * VideoPlayer's control button
 *
 */
public class ControlButton extends LinearLayout implements View.OnClickListener,
        View.OnTouchListener {

    /**
     * Receives every action from the bar; button clicks map to the action methods, while
     * cancelHide and scheduleHide are driven by touch down and touch up so the host can keep the
     * bar visible during interaction.
     */
    public interface ControlCallback {
        /**
         * volume change: show the controls
         */
        void showControls();

        /**
         * previous button
         */
        void onPrevious();

        /**
         * next button
         */
        void onNext();

        /**
         * onPlayToClick
         * @param view view
         */
        void onPlayToClick(View view);

        /**
         * zoom button
         */
        void onZoom();

        /**
         * pause button
         */
        void handleTapAction();

        /**
         * touch down, volume icon and volume drag: keep the controls shown
         */
        void cancelHide();

        /**
         * touch up: hide the controls after a while
         */
        void scheduleHide();
    }

    private final ControlCallback controller;

    private View controlView;

    ImageButton pauseButton;

    ImageButton prevButton;
    ImageButton nextButton;
    ImageButton zoomButton;
    ImageView playToView;
    ImageView volumeIcon;

    /**
     * Cached volume that setVolume(false, -1) restores after a mute; onVolumeKey and setVolume
     * write it, but seek bar drags only change the stream.
     */
    int volume;
    private AudioManager audioManager;
    private SeekBar volumeSeekBar;
    private final Context context;

    /**
     * Written only by setVolume; the volume icon click passes true when the stream is currently
     * audible.
     */
    private boolean muted = false;

    private final SeekBar.OnSeekBarChangeListener seekListener =
            new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar,
                        int progress, boolean fromUser) {
                    // syncVolumeUi calls setProgress, which reports here with fromUser false;
                    // returning keeps those programmatic updates from writing the stream again.
                    if (!fromUser) {
                        return;
                    }
                    controller.showControls();
                    setSystemVolume(progress);
                    // Reads the stream back, so the bar and icon show the value the system
                    // actually holds.
                    syncVolumeUi();

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Keeps the controls on screen for the whole drag; the matching scheduleHide
                    // comes from onTouch on ACTION_UP.
                    controller.cancelHide();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            };

    /**
     * Constructor
     * @param context ...
     * @param controller ...
     */
    public ControlButton(Context context, ControlCallback controller) {
        super(context);
        this.context = context;
        this.controller = MiscUtils.checkNotNull(controller);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a root, then added with FILL_PARENT params so the bar fills this
        // layout.
        controlView = inflater.inflate(LocalPlayerResProxy.
                get_video_layout_controlbotton(), null);

        this.addView(controlView, layoutParams);

        playToView = (ImageView) controlView.
                findViewById(LocalPlayerResProxy.get_video_id_play_to());
        // Each button takes both listeners: the click runs the action, the touch drives show and
        // hide timing.
        playToView.setOnClickListener(this);
        playToView.setOnTouchListener(this);

        zoomButton = (ImageButton) controlView.
                findViewById(LocalPlayerResProxy.get_video_id_zoom());
        zoomButton.setOnClickListener(this);
        zoomButton.setOnTouchListener(this);

        prevButton = (ImageButton) controlView.
                findViewById(LocalPlayerResProxy.get_video_id_prev());
        prevButton.setOnClickListener(this);
        prevButton.setOnTouchListener(this);

        pauseButton = (ImageButton) controlView.
                findViewById(LocalPlayerResProxy.get_video_id_pause());
        pauseButton.setOnClickListener(this);
        pauseButton.setOnTouchListener(this);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // 35 dp in pixels; at density 2.0 the pause button becomes 70 by 70 px.
        int bt = (int) (35 * dm.density);
        LayoutParams params2 = new LayoutParams(bt, bt);
        pauseButton.setLayoutParams(params2);

        nextButton = (ImageButton) controlView.
                findViewById(LocalPlayerResProxy.get_video_id_next());
        nextButton.setOnClickListener(this);
        nextButton.setOnTouchListener(this);

        volumeIcon = (ImageView) controlView.
                findViewById(LocalPlayerResProxy.get_video_id_volumeIcon());
        volumeIcon.setOnClickListener(this);
        volumeIcon.setOnTouchListener(this);

        // Focus is requested so onKeyDown receives the hardware volume keys.
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();

        audioManager = (AudioManager)
                context.getSystemService(Context.AUDIO_SERVICE);
        volumeSeekBar = (SeekBar) controlView.
                findViewById(LocalPlayerResProxy.get_video_id_volumecontroller_progress());
        // The bar's maximum equals the stream's maximum, so one progress step is one volume step.
        volumeSeekBar.setMax(audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        syncVolumeUi();
        volumeSeekBar.setOnSeekBarChangeListener(seekListener);
        volumeSeekBar.setOnTouchListener(this);
        // onTouch returns true only for this layout, so touches on the bar's background are
        // consumed while those on children fall through to their own handling.
        setOnTouchListener(this);
    }

    /**
     * Looks an id up by name in the application package; Resources.getIdentifier returns 0 when no
     * such resource exists.
     */
    private int getResId(String variableName, String resourcesName) {
        return context.getResources().
                getIdentifier(variableName, resourcesName,
                        context.getPackageName());
    }

    /**
     * Chooses an icon level from the fraction of the maximum: with a maximum of 15, volume 3 (0.2)
     * gives level 1, 8 (about 0.53) level 2, 12 (0.8) level 3, and 0 gives level 0.
     */
    private void updateVolumeIcon(float progress) {
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (0 < progress) {
            if ((progress / maxVolume) <= (1.0 / 3)) {
                setVolumBackground(1);
            } else if (((progress / maxVolume) > (1.0 / 3)) && ((progress / maxVolume) <= (2.0 / 3))) {
                setVolumBackground(2);
            } else {
                setVolumBackground(3);
            }
        } else {
            setVolumBackground(0);
        }
    }


    void setSystemVolume(int positon) {
        // Flags 0 means the system volume panel is not shown; this bar is the only feedback.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, positon, 0);
    }

    /**
     * Detaches or reattaches the play_to container within LinearLayout01. The isChildOf checks
     * make repeated calls no-ops, so the weight is halved at most once per removal and doubled
     * back on re-adding, for example 2 to 1 and back to 2.
     */
    private void setPlayToLayout(boolean show, boolean changeWeight) {
        View layout1 = controlView.
                findViewById(getResId("LinearLayout01", "id"));
        View layout2 = controlView.
                findViewById(getResId("play_to_LinearLayout", "id"));

        if (!show) {
            // 隐藏 play_to 时，把 play_to 的布局从 LinearLayout01 中移除，
            // 需要时把 LinearLayout01 的 weight 改为以前的一半
            if (isChildOf(layout1, layout2)) {
                ((ViewGroup) layout1).removeView(layout2);
                if (changeWeight) {
                    LinearLayout.LayoutParams params1 =
                            (LinearLayout.LayoutParams) layout1.getLayoutParams();
                    params1.weight = params1.weight / 2;
                }

            }
        } else {
            if (!isChildOf(layout1, layout2)) {
                ((ViewGroup) layout1).addView(layout2);
                if (changeWeight) {
                    LinearLayout.LayoutParams params1 =
                            (LinearLayout.LayoutParams) layout1.getLayoutParams();
                    params1.weight = params1.weight * 2;
                }
            }
        }
    }

    /**
     * Checks direct children only; layout1 has to be a ViewGroup, or the cast throws.
     */
    private boolean isChildOf(View layout1, View layout2) {
        int childCount = ((ViewGroup) layout1).getChildCount();
        boolean isChild = false;
        for (int i = 0; i < childCount; i++) {
            if (((ViewGroup) layout1).getChildAt(i) == layout2) {
                isChild = true;
                break;
            }
        }
        return isChild;
    }


    private void onVolumeKey(int key) {
        controller.showControls();
        // Steps one from the live stream volume rather than the cache and clamps to 0 through max;
        // with a maximum of 15, pressing up at 15 stays 15 and pressing down at 0 stays 0.
        final int delta = (key == KeyEvent.KEYCODE_VOLUME_UP) ? 1 : -1;
        volume = Math.max(0, Math.min(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + delta));
        setSystemVolume(volume);
        syncVolumeUi();
    }

    /**
     * Removes LinearLayout01 from the root of the inflated layout; the musicview launch mode uses
     * this.
     */
    private void removeContainer() {
        View layout1 = controlView.
                findViewById(getResId("LinearLayout01", "id"));
        if (isChildOf(controlView, layout1)) {
            ((ViewGroup) controlView).removeView(layout1);
        }
    }

    final void syncVolumeUi() {
        // This local shadows the field; the stream, not the cache, is the source shown in the UI.
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeSeekBar.setProgress(volume);
        updateVolumeIcon(volume);
    }

    public boolean isMuted() {
        return muted;
    }

    public int getVolume() {
        return volume;
    }


    /**
     * for release video resource,
     * if you need use this controlbotton,
     * you must instance a new controlButton.
     */
    public void release() {
        // Pending re-enable messages go first, because handleMessage dereferences the button
        // fields that are nulled next.
        handler.removeCallbacksAndMessages(null);
        audioManager = null;
        controlView = null;
        nextButton = null;
        pauseButton = null;
        playToView = null;
        prevButton = null;
        volumeIcon = null;
        volumeSeekBar = null;
        zoomButton = null;
    }

    /**
     * Message codes 1 to 6 match the buttons disabled in onClick: play-to, zoom, previous, pause,
     * next, volume icon.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
            case 1:
                playToView.setEnabled(true);
                break;
            case 2:
                zoomButton.setEnabled(true);
                break;
            case 3:
                prevButton.setEnabled(true);
                break;
            case 4:
                pauseButton.setEnabled(true);
                break;
            case 5:
                nextButton.setEnabled(true);
                break;
            case 6:
                volumeIcon.setEnabled(true);
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void onClick(View v) {

        if (v.getId() == LocalPlayerResProxy.get_video_id_play_to()) {
            controller.onPlayToClick(v);
            playToView.setEnabled(false);
            // Play-to, previous and next stay disabled for 1000 ms; zoom, pause and the volume
            // icon for 250 ms.
            handler.sendEmptyMessageDelayed(1, 1000);
        } else if (v.getId() == LocalPlayerResProxy.get_video_id_zoom()) {
            controller.onZoom();
            zoomButton.setEnabled(false);
            handler.sendEmptyMessageDelayed(2, 250);
        } else if (v.getId() == LocalPlayerResProxy.get_video_id_prev()) {
            controller.onPrevious();
            prevButton.setEnabled(false);
            handler.sendEmptyMessageDelayed(3, 1000);
        } else if (v.getId() == LocalPlayerResProxy.get_video_id_pause()) {
            controller.handleTapAction();
            pauseButton.setEnabled(false);
            handler.sendEmptyMessageDelayed(4, 250);
        } else if (v.getId() == LocalPlayerResProxy.get_video_id_next()) {
            controller.onNext();
            nextButton.setEnabled(false);
            handler.sendEmptyMessageDelayed(5, 1000);
        } else if (v.getId() == LocalPlayerResProxy.get_video_id_volumeIcon()) {
            controller.cancelHide();
            // Toggle: an audible stream is muted to 0, a silent one is unmuted to the cached
            // volume (-1 keeps the cache), so a cache of 0 leaves it silent.
            final boolean mute = (audioManager.
                    getStreamVolume(AudioManager.STREAM_MUSIC) > 0);
            setVolume(mute, -1);
            volumeIcon.setEnabled(false);
            handler.sendEmptyMessageDelayed(6, 250);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed here; every other key goes to the default handling.
        boolean dispatched = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_VOLUME_UP:
        case KeyEvent.KEYCODE_VOLUME_DOWN:
            onVolumeKey(keyCode);
            break;
        default:
            dispatched = super.onKeyDown(keyCode, event);
            break;
        }
        return dispatched;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r,
            int b) {
        super.onLayout(changed, l, t, r, b);
        // Centers the inflated bar vertically by half the spare height: with 100 px of height and
        // a 60 px child, the top is 20.
        int y = ((b - t) - controlView.getHeight()) / 2;
        controlView.layout(l, y, r, b);
    }

    /**
     * OnTouch Method.
     */
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            controller.cancelHide();
            break;

        case MotionEvent.ACTION_UP:
            controller.scheduleHide();
            break;

        case MotionEvent.ACTION_MOVE:
            invalidate();
            break;

        default:
            break;
        }
        // False for the buttons and the seek bar so their own click and drag handling still runs.
        return view == this ? true : false;
    }

    /**
     * set the launchMode
     * @param launchMode musicview, remoteview or another mode
     */
    public void setLaunchMode(String launchMode) {
        // musicview removes the whole LinearLayout01 container; remoteview drops play_to and
        // halves the weight; any other value drops play_to without touching the weight and also
        // hides previous and next.
        if ("musicview".equals(launchMode)) {
            removeContainer();
        } else if ("remoteview".equals(launchMode)) {
            setPlayToLayout(false, true);
        } else {
            setPlayToLayout(false, false);
            prevButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        }
    }

    /**
     * set the pause button
     */
    public void setPausebackground() {
        this.pauseButton.setBackgroundResource(LocalPlayerResProxy.get_video_drawable_msvideo_icn_media_pause());
    }

    /**
     * set the play button
     */
    public void setPlaybackground() {
        this.pauseButton.setBackgroundResource(LocalPlayerResProxy.get_video_drawable_msvideo_icn_media_play());
    }

    /**
     * whether the playTo is visible
     * @param visible whether the playTo button is visible
     */
    public void setVisiblePlayToMode(boolean visible) {

        // Play-to, previous and next are shown or hidden together; the weight is never changed
        // here.
        setPlayToLayout(visible, false);

         int mVisible = View.GONE;

         if (visible) {
             mVisible = View.VISIBLE;
         }

         this.prevButton.setVisibility(mVisible);
         this.nextButton.setVisibility(mVisible);
    }


    /**
     * set the background according to the current volume
     * @param index the index of the volume to set.
     *            0 - 3
     */
    public void setVolumBackground(int index) {
        // Levels 0 to 3 come from updateVolumeIcon; any other index leaves the icon unchanged.
        switch (index) {
        case 0:
            volumeIcon.setBackgroundResource(LocalPlayerResProxy.get_video_drawable_msvideo_icn_media_volume0());
            break;
        case 1:
            volumeIcon.setBackgroundResource(LocalPlayerResProxy.get_video_drawable_msvideo_icn_media_volume1());
            break;
        case 2:
            volumeIcon.setBackgroundResource(LocalPlayerResProxy.get_video_drawable_msvideo_icn_media_volume2());
            break;
        case 3:
            volumeIcon.setBackgroundResource(LocalPlayerResProxy.get_video_drawable_msvideo_icn_media_volume());
            break;
        default:
            break;
        }
    }

    /**
     * set the music stream volume
     * @param muted the volume muted or not muted
     * @param volume the volume of the music
     */
    public void setVolume(boolean muted, final int volume) {
        this.muted = muted;

        // Muting writes 0 but keeps this.volume, so a later unmute restores it; a negative volume
        // argument also keeps the cache.
        if (this.muted) {
            setSystemVolume(0);
        } else {
            if (volume >= 0) {
                this.volume = volume;
            }
            setSystemVolume(this.volume);
        }

        syncVolumeUi();
    }


    /**
     * set the zoom button ui according to type
     * @param type the type of the zoom button state
     */
    public void setZoomBackground(int type) {
        // Types 1 to 4 select a zoom drawable; other values leave the button unchanged.
        switch (type) {
        case 1:
            zoomButton.setBackgroundResource(LocalPlayerResProxy.get_video_drawable_msvideo_icn_media_zoomin());
            break;
        case 2:
            zoomButton.setBackgroundResource(LocalPlayerResProxy.get_video_drawable_msvideo_icn_media_zoomout_2x());
            break;
        case 3:
            zoomButton.setBackgroundResource(LocalPlayerResProxy.get_video_drawable_msvideo_icn_media_zoomout_full());
            break;
        case 4:
            zoomButton.setBackgroundResource(LocalPlayerResProxy.get_video_drawable_msvideo_icn_media_zoomout());
            break;
        default:
            break;
        }

    }
}
