package com.android.gallery3d.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.android.gallery3d.util.Utils;

import java.util.ArrayList;

/**
 * A scrolling grid of equal cells. Cell i is at row i / columns and column i % columns (vertical),
 * or at column i / rows and row i % rows (horizontal). Subclasses place Slot objects on the cells
 * they show (putSlot/removeSlot) and hear of new sizes in onResize and of scrolling in onScroll.
 * Touches become the listener's press, tap, long press, release, scroll and fling calls.
 */
public class ScrollView2 extends GLView {

    /** Grid gestures; every call does nothing unless overridden. */
    public static class ScrollListener {
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        /** A tap on cell index. */
        public void onItemSelected(int index) {
        }

        /** A finger went down on cell index. */
        public void onItemReady(int index) {
        }

        /** A long press on cell index. */
        public void onIndexChanged(int index) {
        }

        /** The finger that went down on cell index is up or the gesture was cancelled. */
        public void onSelectionChanged(int index) {
        }

        /** The scroll position changed; limit is the largest position. */
        public void onScrollProgress(int position, int limit) {
        }
    }

    /** How long a slot takes to move from its source to its target position. */
    private static final int MOVE_MILLIS = 300;

    private static class PlacedSlot {
        final RenderLock.Offset target;
        final RenderLock.Offset source;
        final Slot slot;
        long startTime = -1;

        PlacedSlot(RenderLock.Offset target, RenderLock.Offset source, Slot slot) {
            this.target = target;
            this.source = source;
            this.slot = slot;
        }
    }

    private final ArrayList<PlacedSlot> placed = new ArrayList<PlacedSlot>();
    private final GestureDetector gestureDetector;
    private ScrollListener listener;
    private GestureListener gestureListener;
    private PositionProvider positionProvider;
    private int slotWidth;
    private int slotHeight;
    private int gap;
    private int margin;
    private int slotCount;
    private int columns = 1;
    private int scrollPosition;
    private int scrollLimit;
    private int pressedIndex = -1;
    private boolean vertical = true;
    private boolean scrollable = true;
    private boolean smoothScroll = true;
    private boolean clipEnabled;
    private boolean autoFit;

    public ScrollView2(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                pressedIndex = getSlotIndexAt((int) e.getX(), (int) e.getY());
                if (pressedIndex >= 0 && listener != null) listener.onItemReady(pressedIndex);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int index = getSlotIndexAt((int) e.getX(), (int) e.getY());
                if (index >= 0 && listener != null) listener.onItemSelected(index);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int index = getSlotIndexAt((int) e.getX(), (int) e.getY());
                if (index >= 0 && listener != null) listener.onIndexChanged(index);
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scrollable) setScrollPosition(scrollPosition + (int) (vertical ? dy : dx));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (listener != null && listener.onFling(e1, e2, vx, vy)) return true;
                // A fling carries on for a fifth of a second at its speed.
                if (scrollable && smoothScroll)
                    setScrollPosition(scrollPosition - (int) ((vertical ? vy : vx) / 5));
                return true;
            }
        });
    }

    public void setListener(ScrollListener listener) {
        this.listener = listener;
    }

    /** Told when a touch on the view starts, ends and is cancelled. */
    public void setGestureListener(GestureListener listener) {
        gestureListener = listener;
    }

    /** Where newly shown slots come from (saved or scattered positions); null: they appear in place. */
    public void setPositionProvider(PositionProvider provider) {
        positionProvider = provider;
    }

    /** The position slot index moves in from when it is placed at target. */
    protected RenderLock.Offset getSourcePosition(int index, RenderLock.Offset target) {
        if (positionProvider == null) return target;
        RenderLock.Offset source = new RenderLock.Offset();
        source.copyFrom(positionProvider.getPosition(index, target));
        return source;
    }

    /** Keeps the positions of the shown cells (by index) for a later setPositionProvider. */
    public void savePositions(RenderLock lock) {
        lock.clear();
        for (int i = getVisibleStart(), n = getVisibleEnd(); i < n; i++) {
            Rect rect = getSlotRect(i);
            lock.put(i, new RenderLock.Offset(rect.centerX(), rect.centerY(), 0));
        }
    }

    public int getScrollX() {
        return vertical ? 0 : scrollPosition;
    }

    public int getScrollY() {
        return vertical ? scrollPosition : 0;
    }

    /** Scrolls the least that shows the whole cell of index. */
    public void makeSlotVisible(int index) {
        Rect rect = getSlotRect(index);
        int start = vertical ? rect.top : rect.left;
        int end = vertical ? rect.bottom : rect.right;
        int size = vertical ? getHeight() : getWidth();
        if (start < scrollPosition) {
            setScrollPosition(start);
        } else if (end > scrollPosition + size) {
            setScrollPosition(end - size);
        }
    }

    public void setSlotSize(int width, int height) {
        slotWidth = width;
        slotHeight = height;
        updateLayout();
    }

    /** gap lies between cells, margin around the whole grid. */
    public void setSlotGaps(int gap, int margin) {
        this.gap = gap;
        this.margin = margin;
        updateLayout();
    }

    /**
     * With autoFit the cells are square and fill the width: five columns when the view is wider
     * than high, else three.
     */
    public void setAutoFit(boolean autoFit, int gap, int margin) {
        this.autoFit = autoFit;
        setSlotGaps(gap, margin);
    }

    public void setSmoothScroll(boolean smooth) {
        smoothScroll = smooth;
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
        updateLayout();
    }

    /** With clipping on, slots placed outside the view are not drawn. */
    public void setClipEnabled(boolean clip) {
        clipEnabled = clip;
    }

    /** Returns true when the count changed, so the shown range has to be rebuilt. */
    public boolean setSlotCount(int count) {
        if (count == slotCount) return false;
        slotCount = count;
        updateLayout();
        return true;
    }

    public int getSlotCount() {
        return slotCount;
    }

    private void updateLayout() {
        int width = getWidth();
        int height = getHeight();
        if (autoFit && width > 0) {
            int cells = width > height ? 5 : 3;
            slotWidth = slotHeight = (width - 15 - gap * cells) / cells;
        }
        int across = vertical ? width : height;
        int cell = vertical ? slotWidth : slotHeight;
        columns = Math.max(1, (across - 2 * margin + gap) / Math.max(1, cell + gap));
        int lines = (slotCount + columns - 1) / columns;
        int length = 2 * margin + lines * ((vertical ? slotHeight : slotWidth) + gap) - gap;
        scrollLimit = Math.max(0, length - (vertical ? height : width));
        if (scrollPosition > scrollLimit) setScrollPosition(scrollLimit);
    }

    public void setScrollPosition(int position) {
        position = Utils.clampInt(position, 0, scrollLimit);
        if (position == scrollPosition) return;
        scrollPosition = position;
        onScroll(position);
        if (listener != null) listener.onScrollProgress(position, scrollLimit);
    }

    /** Cell rectangle in content coordinates (before scrolling). */
    public Rect getSlotRect(int index) {
        int line = index / columns;
        int place = index % columns;
        int x;
        int y;
        if (vertical) {
            x = margin + place * (slotWidth + gap);
            y = margin + line * (slotHeight + gap);
        } else {
            x = margin + line * (slotWidth + gap);
            y = margin + place * (slotHeight + gap);
        }
        return new Rect(x, y, x + slotWidth, y + slotHeight);
    }

    /** The cell under a point of the view, or -1. */
    public int getSlotIndexAt(int x, int y) {
        for (int i = getVisibleStart(), n = getVisibleEnd(); i < n; i++) {
            Rect rect = getSlotRect(i);
            rect.offset(vertical ? 0 : -scrollPosition, vertical ? -scrollPosition : 0);
            if (rect.contains(x, y)) return i;
        }
        return -1;
    }

    public int getVisibleStart() {
        int line = (vertical ? slotHeight : slotWidth) + gap;
        if (line <= 0) return 0;
        return Math.min(slotCount, Math.max(0, (scrollPosition - margin) / line) * columns);
    }

    public int getVisibleEnd() {
        int line = (vertical ? slotHeight : slotWidth) + gap;
        if (line <= 0) return 0;
        int size = vertical ? getHeight() : getWidth();
        int lines = (scrollPosition + size - margin + line - 1) / line;
        return Math.min(slotCount, Math.max(0, lines) * columns);
    }

    public void putSlot(RenderLock.Offset target, RenderLock.Offset source, Slot slot) {
        placed.add(new PlacedSlot(target, source, slot));
        invalidate();
    }

    public void removeSlot(Slot slot) {
        for (int i = placed.size() - 1; i >= 0; i--) {
            if (placed.get(i).slot == slot) placed.remove(i);
        }
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        updateLayout();
        onResize(right - left, bottom - top);
    }

    /** The view got a new size. */
    protected void onResize(int width, int height) {
    }

    /** The view scrolled to position. */
    protected void onScroll(int position) {
        invalidate();
    }

    @Override
    protected boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        if (gestureListener != null) {
            if (action == MotionEvent.ACTION_DOWN) gestureListener.onGestureStart();
            else if (action == MotionEvent.ACTION_UP) gestureListener.onGestureEnd();
            else if (action == MotionEvent.ACTION_CANCEL) gestureListener.onGestureCancel();
        }
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && pressedIndex >= 0) {
            if (listener != null) listener.onSelectionChanged(pressedIndex);
            pressedIndex = -1;
        }
        return true;
    }

    @Override
    protected void onRender(GLCanvas canvas) {
        float dx = vertical ? 0 : -scrollPosition;
        float dy = vertical ? -scrollPosition : 0;
        boolean more = false;
        long now = canvas.getCurrentTime();
        for (PlacedSlot p : placed) {
            float x = p.target.x;
            float y = p.target.y;
            if (p.source != null && p.source != p.target) {
                if (p.startTime < 0) p.startTime = now;
                float progress = Math.min(1f, (float) (now - p.startTime) / MOVE_MILLIS);
                x = p.source.x + (x - p.source.x) * progress;
                y = p.source.y + (y - p.source.y) * progress;
                more |= progress < 1f;
            }
            x += dx;
            y += dy;
            if (clipEnabled && (x + slotWidth / 2 < 0 || y + slotHeight / 2 < 0
                    || x - slotWidth / 2 > getWidth() || y - slotHeight / 2 > getHeight()))
                continue;
            canvas.translate(x, y, 0);
            more |= p.slot.render(canvas, 0);
            canvas.translate(-x, -y, 0);
        }
        super.onRender(canvas);
        if (more) invalidate();
    }
}
