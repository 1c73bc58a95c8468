package com.lenovo.ms.player.gadget;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lenovo.ms.LocalPlayerResProxy;

/**
 * The play-to row: a pause button and the volume icon of the remote device. The volume keys step
 * the remote volume; the new level goes to the VolumeKeyListener.
 */
public class PlayToControlButton extends LinearLayout implements View.OnClickListener {

    public interface VolumeKeyListener {
        void onVolumeKey(int volume);

        void onPauseClicked();
    }

    private VolumeKeyListener volumeKeyListener;
    private final ImageButton pauseButton;
    private final ImageView volumeIcon;
    private int remoteVolume = 0;
    private int remoteMax = 100;
    private boolean touchVolumeKey = false;

    public PlayToControlButton(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        pauseButton = new ImageButton(context);
        pauseButton.setBackgroundResource(LocalPlayerResProxy.get_video_drawable_msvideo_icn_media_pause());
        pauseButton.setOnClickListener(this);
        addView(pauseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        volumeIcon = new ImageView(context);
        addView(volumeIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setVolumBackground(0);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setVolumeKeyListener(VolumeKeyListener listener) {
        this.volumeKeyListener = listener;
    }

    /**
     * True while the user changes the volume, so a reported remote volume does not move the bar.
     */
    public boolean isAdjusting() {
        return touchVolumeKey;
    }

    public void setTouchVolumeKey(boolean touching) {
        this.touchVolumeKey = touching;
    }

    public void setRemoteVolume(int volume, int max) {
        remoteVolume = volume;
        if (max > 0) {
            remoteMax = max;
        }
    }

    /**
     * Same icons as the local volume: 0 silent to 3 loud.
     */
    public void setVolumBackground(int index) {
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

    @Override
    public void onClick(View v) {
        if (volumeKeyListener != null) {
            volumeKeyListener.onPauseClicked();
        }
    }

    /**
     * Each volume key moves the remote volume a tenth of its range, kept within 0 and the maximum.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) {
            return super.onKeyDown(keyCode, event);
        }
        int step = Math.max(1, remoteMax / 10) * (keyCode == KeyEvent.KEYCODE_VOLUME_UP ? 1 : -1);
        remoteVolume = Math.max(0, Math.min(remoteMax, remoteVolume + step));
        if (volumeKeyListener != null) {
            volumeKeyListener.onVolumeKey(remoteVolume);
        }
        return true;
    }
}
