/*
 * Draws a title bar: the back icon is stretched over the whole bar as its background, a text title
 * sits at the left, and a 60-pixel setting button sits at the right edge. The title label is
 * created on the first setTitle and re-laid out whenever onLayout derives a new width from the bar
 * width. A click on the button reaches the listener as action 1.
 */
package com.android.gallery3d.ui;

import android.content.Context;

import com.lenovo.leos.dc.portal.R;

public class TitleBarView extends GLView implements ActionButton.ButtonListener {
    private Context context;
    private Icon backIcon;
    private TextLabel title;
    private ActionButton settingButton;
    private Icon divider;
    /**
     * Width passed to the title label, which stays 300 until the first changed layout.
     */
    private float titleWidth = 300f;
    private TitleBarListener listener;

    public static interface TitleBarListener {
        void onAction(int action);
    }

    public TitleBarView(Context context) {
        this.context = context;
        backIcon = new Icon(this.context, R.drawable.msview_titlebar_back);
        divider = new Icon(this.context, R.drawable.msview_titlebar_line);
        settingButton = new ActionButton(this.context, "");
        settingButton.setPadding(10, 10, 10, 10);
        settingButton.setListener(this);
        settingButton.setNormalIcon(new Icon(this.context,
                R.drawable.msview_titlebar_setting_normal));
        settingButton.setPressedIcon(new Icon(this.context,
                R.drawable.msview_titlebar_setting_pressed));
        addComponent(settingButton);
    }

    @Override
    protected void onRender(GLCanvas canvas) {
        if (backIcon != null) {
            backIcon.draw(canvas, 0, 0, getWidth(), getHeight());
        }
        super.onRender(canvas);
    }

    public void setListener(TitleBarListener listener) {
        this.listener = listener;
    }

    public void setTitle(String text) {
        if (title == null) {
            title = new TextLabel(context, text, 24, -1, titleWidth);
            addComponent(title);
        } else {
            title.setText(text, 24, -1, -1, -1, titleWidth, false);
        }
        title.measure(0, 0);
        int w = title.getMeasuredWidth();
        int h = title.getMeasuredHeight();
        // Centres the label in a 60-pixel band and moves it 5 pixels down: a label 30 high gets
        // offset 20 and spans 20 to 50, starting 8 pixels from the left.
        int offset = (60 - h) / 2 + 5;
        title.layout(8, offset, w + 8, offset + h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        if (changed) {
            int r = getWidth();
            // A 480-wide bar puts the button at 420 to 480 and gives the title a width of 410.
            int left_position = r - 60;
            settingButton.layout(left_position, 0, left_position + 60, 0 + 60);
            titleWidth = left_position - 10;
            updateTitleLayout();
        }
    }

    @Override
    public void onClick(GLView view) {
        // Clicks are dropped when no listener is set, and only the setting button yields an
        // action.
        if (listener == null)
            return;
        if (view == settingButton) {
            listener.onAction(1);
        }
    }

    public void updateTitleLayout() {
        if (title != null) {
            // Resets the text with the current titleWidth and repeats setTitle's centring; it does
            // nothing before the first setTitle.
            title.setText(title.getText(), 24, -1, -1, -1, titleWidth, false);
            title.measure(0, 0);
            int w = title.getMeasuredWidth();
            int h = title.getMeasuredHeight();
            int offset = (60 - h) / 2 + 5;
            title.layout(8, offset, w + 8, offset + h);
        }
    }

    /**
     * A listener that ignores every action.
     */
    public static class NoOpListener implements TitleBarListener {
        @Override
        public void onAction(int action) {
        }
    }
}
