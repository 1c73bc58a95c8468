/*
 * Shows a scrollable grid where each index is an entry made of a header slot and a set of part
 * slots, all placed around the centre of that index's grid cell. Entries come from a
 * SlotSlidingWindow built in setAdapter, which is given the active window whenever the visible
 * range changes. updateRange moves the bound range [firstIndex, lastIndex) by unbinding entries
 * that left and laying out those that entered. ScatterListener feeds count, change and replacement
 * events back into it. pause and resume unbind and re-lay out the whole range around pausing and
 * resuming the window.
 */
package com.android.gallery3d.ui;

import android.graphics.Rect;

import com.android.gallery3d.app.GalleryHost;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.util.Utils;

import java.util.Random;

public class ScatterView extends ScrollView2 {

    private final int slotWidth;
    private final int slotHeight;
    private final int gap;
    private final int margin;
    
    private final int cellWidth;
    private final int cellHeight;
    
    private int firstIndex;
    private int lastIndex;
    /**
     * Distance added below the cell centre for the header; recomputed from the slot size on each
     * resize while an adapter is set.
     */
    private int verticalOffset;
    
    private SlotSlidingWindow adapter;
    private Overlay background;

    private Random random = new Random();
    /**
     * Fixed per view; layoutItem reseeds random with seed ^ index, so the generator state for an
     * index is the same on every layout.
     */
    private long seed = random.nextLong();
    private final GalleryHost host;

    public static interface ScatterScrollListener {
        public void onRangeStart(int start);
        public void onRangeEnd(int end);
    }

    public static interface ScatterAdapter {
        public void setListener(ScatterScrollListener listener);
        public int getSize();
        public void setVisibleRange(int start, int end);
        public MediaItem[] getItems(int index);
        public MediaSet getItemData(int index);
    }

    public static class ScatterItem {
        public Slot[] parts;
        public Slot head;
        public long seed;
    }

    public ScatterView(
            GalleryHost host, Overlay background,
            int slotWidth, int slotHeight, int gap, int margin, 
            int cellWidth, int cellHeight, int verticalOffset) {
        super(host.getAndroidContext());
        this.host = host;
        // No adapter exists yet, so this only stores the background; setAdapter later hands it to
        // the window.
        setBackground(background);
        setSlotSize(slotWidth, slotHeight);
        setSlotGaps(gap, margin);
        
        this.slotWidth = slotWidth;
        this.slotHeight = slotHeight;
        this.gap = gap;
        this.margin = margin;
        
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        
        this.verticalOffset = verticalOffset;
        
        setAutoFit(true, gap, margin);
    }

    private void layoutItem(int index, SlotGridView.SlotEntry item) {
        // Entries handed in must be non-null, unlike in unbindItem, which skips null.
        Utils.assertTrue(item != null);
        Rect rect = getSlotRect(index);
        Slot[] parts = item.entries;
        random.setSeed(seed ^ index);

        float angle = 0f;
        int x = (rect.left + rect.right) / 2;
        int y = (rect.top + rect.bottom) / 2;
        RenderLock.Offset center = getSourcePosition(index, new RenderLock.Offset(x, y, 0f));
        // With y = 300, verticalOffset = 97 and a header 40 high, headY = 97 + 300 - 20 = 377. The
        // header uses that same point as both its position and its source.
        int headY = verticalOffset + y - item.headerItem.getSlotHeight() / 2;
        RenderLock.Offset halo = new RenderLock.Offset(x, headY, 0f);
        putSlot(halo, halo, item.headerItem);
        for (Slot part : parts) {
        	// angle stays 0, so every part is placed at the cell centre with no rotation and takes
        	// the cell's source position as its source.
        	RenderLock.Offset join = new RenderLock.Offset(x + angle, y + angle, 0f);
        	join.angle = angle;
            putSlot(join, center, part);
        }
    }

    private void unbindItem(int index, SlotGridView.SlotEntry item) {
        if (item != null) {
            Slot[] parts = item.entries;
            for (Slot part : parts) {
                removeSlot(part);
            }
            // The header is removed after its parts, the reverse of layoutItem's order.
            removeSlot(item.headerItem);
        }
    }

    private void updateRange(int index, int end) {
        // There is no paused state here, so bindings always change, and the view invalidates after
        // every real change.
        if (index == firstIndex && end == lastIndex) return;

        if (index < lastIndex && firstIndex < end) {
            // The range only needs to be moved.
            for (int i = firstIndex; i < index; i++) {
                unbindItem(i, adapter.get(i));
            }
            for (int i = end, n = lastIndex; i < n; i++) {
            	unbindItem(i, adapter.get(i));
            }
            adapter.setActiveWindow(index, end);
            for (int i = index, n = firstIndex; i < n; i++) {
                layoutItem(i, adapter.get(i));
            }
            for (int i = lastIndex; i < end; i++) {
                layoutItem(i, adapter.get(i));
            }
        } else {
            // The range is completely disjoint with the old one.
        	for (int i = firstIndex, n = lastIndex; i < n; i++) {
        		unbindItem(i, adapter.get(i));
            }
            adapter.setActiveWindow(index, end);
            for (int i = index; i < end; i++) {
            	layoutItem(i, adapter.get(i));
            }
        }

        firstIndex = index;
        lastIndex = end;
        invalidate();
    }

    @Override
    protected void onRender(GLCanvas canvas) {
        background.prepare();
        super.onRender(canvas);
    }

    public void setBackground(Overlay background) {
        this.background = background;
        if (adapter != null) adapter.setModel(background);
    }

    public void setAdapter(SlotData.Source dataSource) {
        // Dropping the old window detaches its listener and zeroes the slot count before a new
        // window is built.
        if (adapter != null) {
            adapter.setListener(null);
            setSlotCount(0);
            adapter = null;
        }
        if (dataSource != null) {
            adapter = new SlotSlidingWindow(host, slotWidth, cellWidth, cellHeight, background, dataSource, 32);
            adapter.setListener(new ScatterListener());
            setSlotCount(adapter.size());
            updateRange(getVisibleStart(), getVisibleEnd());
        }
    }

    private class ScatterListener implements SlotSlidingWindow.Listener {
        @Override
        public void onChanged() {
            invalidate();
        }

        @Override
        public void onIndexChanged(int index) {
            // When setSlotCount returns true, the range is emptied first, so every visible entry
            // is laid out again.
            if (setSlotCount(index)) {
                updateRange(0, 0);
            }
            updateRange(getVisibleStart(), getVisibleEnd());
            invalidate();
        }

        @Override
        public void onEntryReplaced(int index, SlotGridView.SlotEntry
                item, SlotGridView.SlotEntry parts) {
            // item is the entry being replaced and parts is its successor at the same index.
            unbindItem(index, item);
            layoutItem(index, parts);
            invalidate();
        }
    }
    
    @Override
    public void onResize(int width, int height) {
        if (adapter != null) {
            int slotSize;
            // Landscape fits five columns and portrait three: width 800 with gap 10 gives (800 -
            // 50) / 5 = 150 and verticalOffset 150 / 2 + 22 = 97.
            if (width > height) {
                slotSize = (width - gap * 5) / 5;
            } else {
                slotSize = (width - gap * 3) / 3;
            }
            adapter.setSlotSize(slotSize, slotSize);
            verticalOffset = slotSize / 2 + 22;
        }
    	// Emptying the range first makes the next call re-lay out every visible entry with the new
    	// size and offset.
    	updateRange(0, 0);
        updateRange(getVisibleStart(), getVisibleEnd());
    }

    @Override
    public void onScroll(int scrollPosition) {
        super.onScroll(scrollPosition);
        updateRange(getVisibleStart(), getVisibleEnd());
    }

    public void pause() {
        // Entries are unbound before the window pauses; resume reverses this, resuming the window
        // before laying entries out again.
        for (int i = firstIndex, n = lastIndex; i < n; i++) {
            unbindItem(i, adapter.get(i));
        }
        adapter.pause();
    }

    public void resume() {
        adapter.resume();
        for (int i = firstIndex, n = lastIndex; i < n; i++) {
            layoutItem(i, adapter.get(i));
        }
    }
}
