package com.lenovo.ms.player.gadget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lenovo.ms.LocalPlayerResProxy;

/**
 * The video controls of a play-to session: the local controls plus, in the middle, the source
 * (this phone or the video's thumbnail), the target device and the remote play state, and at the
 * top the remote volume.
 */
public class PlayToControllerOverlay extends MediaControllerOverlay {

    private final PlayToControlButton volumeButton;
    private final SeekBar volumeSeekBar;
    private final ImageView sourceView;
    private final ImageView targetView;
    private final TextView statusView;
    private final LinearLayout volumeRow;

    public PlayToControllerOverlay(Context context) {
        super(context);

        LinearLayout sourceTarget = new LinearLayout(context);
        sourceTarget.setId(LocalPlayerResProxy.get_source_target_layout());
        sourceTarget.setOrientation(LinearLayout.HORIZONTAL);
        sourceTarget.setGravity(Gravity.CENTER_VERTICAL);
        sourceView = new ImageView(context);
        sourceTarget.addView(sourceView);
        statusView = new TextView(context);
        statusView.setTextColor(0xFFFFFFFF);
        statusView.setPadding(16, 0, 16, 0);
        sourceTarget.addView(statusView);
        targetView = new ImageView(context);
        sourceTarget.addView(targetView);
        sourceTarget.setVisibility(GONE);
        addView(sourceTarget, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        volumeRow = new LinearLayout(context);
        volumeRow.setOrientation(LinearLayout.HORIZONTAL);
        volumeRow.setGravity(Gravity.CENTER_VERTICAL);
        volumeButton = new PlayToControlButton(context);
        volumeRow.addView(volumeButton);
        volumeSeekBar = new SeekBar(context);
        volumeRow.addView(volumeSeekBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(volumeRow, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void setVolumeSeekListener(SeekBar.OnSeekBarChangeListener listener) {
        volumeSeekBar.setOnSeekBarChangeListener(listener);
    }

    public PlayToControlButton getVolumeButton() {
        return volumeButton;
    }

    public SeekBar getVolumeSeekBar() {
        return volumeSeekBar;
    }

    /**
     * The control that tells whether the user is changing the volume.
     */
    public PlayToControlButton getVolumeController() {
        return volumeButton;
    }

    public void setTagetDeviceDrawable(int resId) {
        targetView.setImageResource(resId);
    }

    public void setSourceDrawable(Drawable drawable) {
        sourceView.setImageDrawable(drawable);
    }

    public void setCurrentPlayStatus(String status) {
        statusView.setText(status);
    }

    /**
     * Turns the remote volume controls on or off while no session answers.
     */
    public void setPlayControllPanelEnable(boolean enabled) {
        volumeButton.setEnabled(enabled);
        volumeSeekBar.setEnabled(enabled);
    }
}
