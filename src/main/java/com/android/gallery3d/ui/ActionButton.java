package com.android.gallery3d.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * A button of icons for its normal, pressed and selected states with an optional text. A tap
 * (down and up inside) reports onClick to its listener.
 */
public class ActionButton extends GLView {
    public static interface ButtonListener {
        public void onClick(GLView view);
    }

    private final Rect padding = new Rect();
    private TextLabel label;
    private Icon normalIcon;
    private Icon pressedIcon;
    private Icon selectedIcon;
    private boolean pressed;
    private boolean selected;
    private int firstLine = 0;
    private int lineCount = 1;
    private ButtonListener listener;

    public ActionButton(Context context, String text) {
        if (text != null && text.length() > 0) {
            label = new TextLabel(context, text, 22, 0xffffffff, 0);
            addComponent(label);
        }
    }

    /**
     * The text is resId in size and colour, turning activeColor while pressed or selected.
     */
    public ActionButton(Context context, int resId, int size, int color, int activeColor,
            int unused, int maxWidth, boolean bold) {
        label = new TextLabel(context, context.getString(resId), size, color, activeColor,
                maxWidth, bold);
        addComponent(label);
    }

    public void setListener(ButtonListener listener) {
        this.listener = listener;
    }

    /** Puts the text in lines first..count-1 of count equal rows of the button's height. */
    public void setLineRange(int first, int count) {
        firstLine = first;
        lineCount = count;
        requestLayout();
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding.set(left, top, right, bottom);
    }

    public void setNormalIcon(Icon icon) {
        normalIcon = icon;
    }

    public void setPressedIcon(Icon icon) {
        pressedIcon = icon;
    }

    public void setSelectedIcon(Icon icon) {
        selectedIcon = icon;
    }

    public void setSelectedState(boolean selected) {
        if (this.selected != selected) {
            this.selected = selected;
            updateLabel();
            invalidate();
        }
    }

    public boolean isSelected() {
        return selected;
    }

    private void updateLabel() {
        if (label != null)
            label.setActive(pressed || selected);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (label == null)
            return;
        label.measure(0, 0);
        int w = label.getMeasuredWidth();
        int h = label.getMeasuredHeight();
        int rowHeight = getHeight() / lineCount;
        int y = firstLine * rowHeight + ((lineCount - firstLine) * rowHeight - h) / 2;
        int x = (getWidth() - w) / 2;
        label.layout(x, y, x + w, y + h);
    }

    @Override
    protected void onRender(GLCanvas canvas) {
        Icon icon = normalIcon;
        if (pressed && pressedIcon != null)
            icon = pressedIcon;
        else if (selected && selectedIcon != null)
            icon = selectedIcon;
        if (icon != null)
            icon.draw(canvas, padding.left, padding.top,
                    getWidth() - padding.left - padding.right,
                    getHeight() - padding.top - padding.bottom);
        super.onRender(canvas);
    }

    @Override
    protected boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                break;
            case MotionEvent.ACTION_UP:
                boolean inside = event.getX() >= 0 && event.getY() >= 0
                        && event.getX() < getWidth() && event.getY() < getHeight();
                if (pressed && inside && listener != null)
                    listener.onClick(this);
                setPressed(false);
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                break;
        }
        return true;
    }

    private void setPressed(boolean pressed) {
        if (this.pressed != pressed) {
            this.pressed = pressed;
            updateLabel();
            invalidate();
        }
    }
}
