package com.android.gallery3d.ui;

import android.content.Context;
import android.graphics.Color;

import com.lenovo.leos.dc.portal.R;

/**
 * The "please wait" panel a page shows over its grid while its media are fetched or scanned: a
 * turning bar above a line of text, on the page colour. It keeps redrawing while shown.
 */
public class HintView extends GLView {
    private static final int BACKGROUND_COLOR = 0xffe7e9ea;
    private static final int SPINNER_COLOR = 0xfff2991b;
    private static final int SPINNER_SIZE = 40;
    private static final int TURN_MS = 1000;

    private final TextLabel message;

    public HintView(Context context) {
        message = new TextLabel(context, R.string.msview_prompt, 24, Color.DKGRAY);
        addComponent(message);
    }

    public void show() {
        setVisibility(VISIBLE);
        requestLayout();
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        message.measure(0, 0);
        int x = (right - left - message.getMeasuredWidth()) / 2;
        int y = 110 + SPINNER_SIZE + 20;
        message.layout(x, y, x + message.getMeasuredWidth(), y + message.getMeasuredHeight());
    }

    @Override
    protected void onRender(GLCanvas canvas) {
        canvas.fillRect(0, 0, getWidth(), getHeight(), BACKGROUND_COLOR);
        float angle = (canvas.getCurrentTime() % TURN_MS) * 360f / TURN_MS;
        canvas.save(GLCanvas.SAVE_FLAG_MATRIX);
        canvas.translate(getWidth() / 2f, 110 + SPINNER_SIZE / 2f, 0);
        canvas.rotate(angle, 0, 0, 1);
        canvas.fillRect(-SPINNER_SIZE / 2f, -3, SPINNER_SIZE, 6, SPINNER_COLOR);
        canvas.restore();
        super.onRender(canvas);
        invalidate();
    }
}
