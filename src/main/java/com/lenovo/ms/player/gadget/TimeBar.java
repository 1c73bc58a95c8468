package com.lenovo.ms.player.gadget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lenovo.ms.LocalPlayerResProxy;

/**
 * Progress row of the video controls: played time, a seek bar and the total time. Dragging the
 * bar reports the start, every position while moving, and the position where it stops.
 */
public class TimeBar extends LinearLayout implements SeekBar.OnSeekBarChangeListener {

    /**
     * Callbacks of a drag on the bar; times are in milliseconds.
     */
    public interface TimeBarListener {
        void onSeekStart();

        void onSeekTo(int time);

        void onSeekEnd(int time);
    }

    private final TimeBarListener listener;
    private final TextView playedText;
    private final TextView totalText;
    private final SeekBar seekBar;
    private final int rowHeight;

    public TimeBar(Context context, TimeBarListener listener) {
        super(context);
        this.listener = listener;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        rowHeight = (int) (48 * context.getResources().getDisplayMetrics().density);

        playedText = new TextView(context);
        playedText.setTextColor(0xFFFFFFFF);
        seekBar = new SeekBar(context);
        seekBar.setThumb(context.getResources().getDrawable(LocalPlayerResProxy.get_video_drawable_msvideo_scrubber_knob()));
        seekBar.setOnSeekBarChangeListener(this);
        totalText = new TextView(context);
        totalText.setTextColor(0xFFFFFFFF);

        addView(playedText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(totalText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setTime(0, 0);
    }

    private String formatTime(int millis) {
        int seconds = millis / 1000;
        int hours = seconds / 3600;
        if (hours > 0) {
            return getContext().getString(LocalPlayerResProxy.get_video_string_msvideo_details_hms(),
                    hours, (seconds / 60) % 60, seconds % 60);
        }
        return getContext().getString(LocalPlayerResProxy.get_video_string_msvideo_details_ms(),
                seconds / 60, seconds % 60);
    }

    public void setTime(int current, int total) {
        seekBar.setMax(total);
        seekBar.setProgress(current);
        playedText.setText(formatTime(current));
        totalText.setText(formatTime(total));
    }

    /**
     * Height of the top and bottom bars of the overlay.
     */
    public int getBarHeight() {
        return rowHeight;
    }

    /**
     * Height of this row and of the button row under it.
     */
    public int getControlHeight() {
        return rowHeight;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (fromUser) {
            listener.onSeekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        listener.onSeekStart();
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        listener.onSeekEnd(bar.getProgress());
    }
}
