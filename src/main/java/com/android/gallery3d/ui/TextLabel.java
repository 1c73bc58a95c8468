package com.android.gallery3d.ui;

import android.content.Context;
import android.graphics.Rect;

/**
 * A view showing one line of text, cut at maxWidth. While active it uses its active colour.
 */
public class TextLabel extends GLView {
    public final Rect padding = new Rect();
    private String text;
    private int size;
    private int color;
    private int activeColor;
    private float maxWidth;
    private boolean bold;
    private boolean active;
    private StringTexture texture;
    private int measuredWidth;
    private int measuredHeight;

    public TextLabel(Context context, int resId, int size, int color) {
        this(context, context.getString(resId), size, color, color, 0, false);
    }

    public TextLabel(Context context, String text, int size, int color, float maxWidth) {
        this(context, text, size, color, color, maxWidth, false);
    }

    public TextLabel(Context context, String text, int size, int color, int activeColor,
            float maxWidth, boolean bold) {
        setText(text, size, color, activeColor, -1, maxWidth, bold);
    }

    /**
     * A colour of -1 keeps the one set before; the fifth argument is not used by the label.
     */
    public void setText(String text, int size, int color, int activeColor, int unused,
            float maxWidth, boolean bold) {
        this.text = text;
        this.size = size;
        if (color != -1 || this.color == 0)
            this.color = color;
        if (activeColor != -1 || this.activeColor == 0)
            this.activeColor = activeColor;
        this.maxWidth = maxWidth;
        this.bold = bold;
        texture = null;
        invalidate();
    }

    public String getText() {
        return text;
    }

    public void setActive(boolean active) {
        if (this.active != active) {
            this.active = active;
            texture = null;
            invalidate();
        }
    }

    private StringTexture getTexture() {
        if (texture == null)
            texture = StringTexture.create(text, null, size, active ? activeColor : color,
                    maxWidth, bold);
        return texture;
    }

    public void measure(int widthSpec, int heightSpec) {
        StringTexture t = getTexture();
        measuredWidth = t.getWidth() + padding.left + padding.right;
        measuredHeight = t.getHeight() + padding.top + padding.bottom;
    }

    public int getMeasuredWidth() {
        return measuredWidth;
    }

    public int getMeasuredHeight() {
        return measuredHeight;
    }

    @Override
    protected void onRender(GLCanvas canvas) {
        StringTexture t = getTexture();
        int h = getHeight() - padding.top - padding.bottom;
        t.draw(canvas, padding.left, padding.top + Math.max(0, (h - t.getHeight()) / 2));
        super.onRender(canvas);
    }
}
