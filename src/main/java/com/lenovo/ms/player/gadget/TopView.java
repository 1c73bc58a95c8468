package com.lenovo.ms.player.gadget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Top bar of the video controls: a back button and the media title.
 */
public class TopView extends LinearLayout implements View.OnClickListener {

    public interface TopViewListener {
        void onBack();
    }

    private TopViewListener listener;
    private TextView titleView;

    public TopView(Context context, TopViewListener listener) {
        super(context);
        this.listener = listener;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        ImageButton backButton = new ImageButton(context);
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        backButton.setOnClickListener(this);
        addView(backButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        titleView = new TextView(context);
        titleView.setTextColor(0xFFFFFFFF);
        titleView.setSingleLine(true);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onBack();
        }
    }

    /**
     * Drops the listener; the bar stays on screen until its parent removes it.
     */
    public void release() {
        listener = null;
    }
}
