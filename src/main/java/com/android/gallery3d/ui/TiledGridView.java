package com.android.gallery3d.ui;

import android.content.Context;

/**
 * A thin scroll bar beside (or under) a slot view. Its grip, gripLength pixels long (shorter on a
 * short bar), moves along the bar as the content position goes from 0 to the total. The bar only
 * shows the position; the listener type is the one its owners implement (see NavStripView).
 */
public class TiledGridView extends GLView {
    private static final int GRIP_COLOR = 0xff9a9a9a;

    /** Every call does nothing unless overridden. */
    public interface GridViewListener {
        public default void onPageSelected(int position) {
        }

        public default void onPageScrolled(int position, int total) {
        }

        public default void onPageStarted(int position) {
        }

        public default void onPageTapped(int position) {
        }

        public default void onPageEnded(int position) {
        }
    }

    private final int gripLength;
    private final int gripWidth;
    private GridViewListener listener;
    private int position;
    private int total;

    public TiledGridView(Context context, int gripLength, int gripWidth) {
        this.gripLength = gripLength;
        this.gripWidth = gripWidth;
    }

    public void setListener(GridViewListener listener) {
        this.listener = listener;
    }

    /** The content is at position of total; a total of 0 or less hides the grip. */
    public void scrollTo(int position, int total) {
        if (position == this.position && total == this.total)
            return;
        this.position = position;
        this.total = total;
        invalidate();
    }

    /** A bar wider than high runs sideways; its grip then moves from left to right. */
    private boolean isHorizontal() {
        return getWidth() > getHeight();
    }

    private int getLength() {
        return isHorizontal() ? getWidth() : getHeight();
    }

    private int getGripLength() {
        return Math.min(gripLength, getLength());
    }

    private int getGripStart() {
        if (total <= 0)
            return -1;
        int p = Math.max(0, Math.min(position, total));
        return Math.round((float) p * (getLength() - getGripLength()) / total);
    }

    @Override
    protected void onRender(GLCanvas canvas) {
        int start = getGripStart();
        if (start >= 0) {
            if (isHorizontal())
                canvas.fillRect(start, 0, getGripLength(), Math.min(gripWidth, getHeight()), GRIP_COLOR);
            else
                canvas.fillRect(0, start, Math.min(gripWidth, getWidth()), getGripLength(), GRIP_COLOR);
        }
        super.onRender(canvas);
    }
}
