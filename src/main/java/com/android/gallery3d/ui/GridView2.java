/*
 * Shows a scrollable grid of album slots and keeps on screen only the slots whose indices fall in
 * the visible range. Scrolling, resizing and count changes all end in updateRange. It removes
 * slots that left the half-open range [firstIndex, lastIndex), binds those that entered, and
 * passes the new range to the AlbumSlots built in setAdapter. While paused, the range is only
 * recorded and forwarded; resume binds the whole range and pause removes it. GridListener feeds
 * data, count and replacement events from AlbumSlots back into the view.
 */
package com.android.gallery3d.ui;

import android.graphics.Rect;

import com.android.gallery3d.app.GalleryHost;
import com.android.gallery3d.data.MediaItem;

public class GridView2 extends ScrollView2 {
    private final int slotWidth;
    private final int slotHeight;
    private final int gap;
    private final int unitSize;
    private int spacing;
    private final GalleryHost host;

    private AlbumSlots slots;
    private Overlay background;
    
    /**
     * Half-open range [firstIndex, lastIndex) of slot indices that are bound now, or that resume
     * will bind.
     */
    private int firstIndex = 0;
    private int lastIndex = 0;

    private boolean autoFit = false;
    private int lastScrollPos = 0;
    /**
     * Set by resume and cleared by pause; when false, updateRange tracks the range without binding
     * or removing slots.
     */
    private boolean active = false;
    
    public GridView2(
            GalleryHost host, int slotWidth, int slotHeight,
            int gap, int unitSize, int spacing, boolean smooth, boolean autoFit) {
        super(host.getAndroidContext());
        this.slotWidth = slotWidth;
        this.slotHeight = slotHeight;
        this.gap = gap;
        this.unitSize = unitSize;
        this.spacing = spacing;
        this.setSmoothScroll(smooth);

        setSlotSize(slotWidth, slotHeight);
        setSlotGaps(gap, unitSize);
        this.host = host;
        this.autoFit = autoFit;

        // With autoFit, onResize later replaces the slot size set here with a column-based size.
        if (autoFit) {
            setAutoFit(true, gap, unitSize);
        }
    }

    private void bindSlot(int index, Slot slot) {
        // The slot is placed at the centre of its grid rectangle, and putSlot also receives the
        // source position derived from that centre.
        Rect rect = getSlotRect(index);

        float x = (rect.left + rect.right) / 2f;
        float y = (rect.top + rect.bottom) / 2f;

        RenderLock.Offset position = new RenderLock.Offset(x, y, 0f);
        putSlot(position, getSourcePosition(index, position), slot);
    }

    private void updateRange(int index, int end) {
        // onResize and onSlotCountChanged call updateRange(0, 0) first, which defeats this early
        // return and forces a full rebind.
        if (index == firstIndex && end == lastIndex) return;

        if (!active) {
            firstIndex = index;
            lastIndex = end;
            slots.setVisibleRange(index, end);
            return;
        }

        // Overlap case: for old [10, 20) and new [15, 25), indices 10 to 14 are removed, nothing
        // past 25 is removed, and 20 to 24 are bound, while 15 to 19 stay in place. Removals run
        // before setVisibleRange and bindings after it, so leaving slots are fetched under the old
        // range and entering ones under the new.
        if (index < lastIndex && firstIndex < end) {
            for (int i = firstIndex; i < index; i++) {
                Slot original = slots.getSlot(i);
                if (original != null) removeSlot(original);
            }
            for (int i = end, n = lastIndex; i < n; i++) {
                Slot original = slots.getSlot(i);
                if (original != null) removeSlot(original);
            }
            slots.setVisibleRange(index, end);
            for (int i = index, n = firstIndex; i < n; i++) {
                bindSlot(i, slots.getSlot(i));
            }
            for (int i = lastIndex; i < end; i++) {
                bindSlot(i, slots.getSlot(i));
            }
        } else {
            // Disjoint ranges, including the empty range (0, 0), remove every old slot and bind
            // every new one.
            for (int i = firstIndex, n = lastIndex; i < n; i++) {
                Slot original = slots.getSlot(i);
                if (original != null) removeSlot(original);
            }
            slots.setVisibleRange(index, end);
            for (int i = index; i < end; i++) {
                bindSlot(i, slots.getSlot(i));
            }
        }

        firstIndex = index;
        lastIndex = end;
    }

    @Override
    protected void onRender(GLCanvas canvas) {
        // background must be set before the first render, because prepare is called on it without
        // a null check.
        background.prepare();
        super.onRender(canvas);
    }

    public void setBackground(Overlay background) {
        this.background = background;
        // setAdapter also passes the background to new slots, so either call order gives them the
        // same data model.
        if (slots != null) slots.setDataModel(background);
    }

    public void setAdapter(AlbumSlotView.SlotViewSource adapter) {
        // The old slots are detached before being dropped: updateRange(0, 0) removes their bound
        // slots while active, and the slot count goes to zero.
        if (slots != null) {
            slots.setListener(null);
            updateRange(0, 0);
            setSlotCount(0);
            slots = null;
        }
        if (adapter != null) {
            slots = new AlbumSlots(
                    host, adapter, 64, slotWidth, slotHeight, spacing);
            slots.setDataModel(background);
            slots.setListener(new GridListener());
            setSlotCount(adapter.size());
            updateRange(getVisibleStart(), getVisibleEnd());
        }
    }

    public static interface GridScrollListener {
        void onRangeStart(int start);
        void onRangeEnd(int end);
    }

    public static interface GridAdapter {
        void setListener(GridScrollListener listener);
        int getSize();
        void setVisibleRange(int start, int end);
        MediaItem getSlotItem(int index);
    }

    private class GridListener implements AlbumSlots.SlotListener {
        @Override
        public void onDataChanged() {
            invalidate();
        }

        @Override
        public void onSlotCountChanged(int index) {
            // When setSlotCount returns true, the range is emptied first, so the next call rebinds
            // every visible slot instead of only the difference.
            if (setSlotCount(index)) {
                updateRange(0, 0);
            }
            updateRange(getVisibleStart(), getVisibleEnd());
            invalidate();
        }

        @Override
        public void onSlotReplaced(int index, Slot old, Slot slot) {
            // Swaps the slot at this index without touching the rest of the range.
            removeSlot(old);
            bindSlot(index, slot);
        }
    }

    /** Marks the item of index in the background's selection (the current item of a strip). */
    public void highlightSlot(int index) {
        SelectionManager selection = background == null ? null : background.getSelected();
        // Nothing is selected when there is no selection manager, no slots, or the index lies
        // outside the visible range.
        if (selection == null || slots == null || !slots.isSlotVisible(index)) return;
        Slot slot = slots.getSlot(index);
        if (slot instanceof MediaSlot && ((MediaSlot) slot).item != null)
            selection.selectItem(((MediaSlot) slot).item.getPath());
        invalidate();
    }

    public void scrollToSlot(int index) {
        if (slots != null) {
            makeSlotVisible(index);
        }
    }

    @Override
    protected void onResize(int width, int height) {
        updateRange(0, 0);
        updateRange(getVisibleStart(), getVisibleEnd());

        if (autoFit) {
            if (slots != null) {
                int slotSize;
                // Landscape fits five columns and portrait three, after subtracting 15 and one gap
                // per column. A width of 800 with gap 10 gives (800 - 15 - 50) / 5 = 147; a
                // portrait width of 480 gives (480 - 15 - 30) / 3 = 145.
                if (width > height) {
                    slotSize = (width - 15 - gap * 5) / 5;
                } else {
                    slotSize = (width - 15 - gap * 3) / 3;
                }
                slots.setSlotSize(slotSize, slotSize);
            }
        }
        
        // Restores the position onScroll recorded, after the range was rebound for the new size.
        setScrollPosition(lastScrollPos);
    }

    @Override
    protected void onScroll(int scrollPosition) {
        super.onScroll(scrollPosition);
        updateRange(getVisibleStart(), getVisibleEnd());
        this.lastScrollPos = scrollPosition;
    }

    public void resume() {
        active = true;
        // Requires setAdapter to have supplied slots first; the recorded range is bound once the
        // slots resume.
        slots.resume();
        for (int i = firstIndex, n = lastIndex; i < n; i++) {
            bindSlot(i, slots.getSlot(i));
        }
    }

    public void pause() {
        active = false;
        // Bound slots are removed before the AlbumSlots pause, the reverse of resume's order.
        for (int i = firstIndex, n = lastIndex; i < n; i++) {
            removeSlot(slots.getSlot(i));
        }
        slots.pause();
    }
}
