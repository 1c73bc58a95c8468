/*
 * A scrolling grid of media slots backed by an AlbumSlidingWindow that loads the slots in the
 * visible range. Every scroll, resize and slot-count change passes the visible range to
 * updateRange, which tells the window what to load. While paging is on, it also removes slots that
 * leave the range from the scroll view and places entering ones at their centred positions.
 * setDataSource replaces the window, and setSlotRenderer must be called before rendering because
 * onRender prepares that overlay.
 */
package com.android.gallery3d.ui;

import android.graphics.Rect;

import com.android.gallery3d.app.GalleryHost;
import com.android.gallery3d.data.MediaItem;

public class TileGridView extends ScrollView2 {
	
    public static interface VisibleRangeListener {
        public void onVisibleStart(int index);
        public void onVisibleEnd(int index);
    }
    
	public static interface SlotDataSource {
		public MediaItem getSlot(int index);
	    public void onSlotsChanged(int rangeStart, int rangeEnd);
	    public int getSlotCount();
	    public void setRangeListener(VisibleRangeListener listener);
	}
	
    private AlbumSlidingWindow slotRenderer;
    private Overlay overlay;
    private int rangeStart = 0;
    private int rangeEnd = 0;
    /**
     * When true, slots in the current range are placed in the scroll view; when false, only the
     * window's range is updated.
     */
    private boolean paging = false;
    
    private int slotWidth;
    private int slotHeight;
    private int gap;
    private final GalleryHost host;
	
	public TileGridView(GalleryHost host, int width, int height, int topMargin, int bottomMargin, int gap, 
			boolean vertical) {
		super(host.getContext());
		
		this.slotWidth = width;
		this.slotHeight = height;
		this.gap = gap;
		setVertical(vertical);
		setSlotSize(this.slotWidth, this.slotHeight);
		setSlotGaps(topMargin, bottomMargin);
		
		this.host = host;

		setClipEnabled(true);
	}

	private class SlotChangeListener implements AlbumSlidingWindow.SlidingWindowListener {

        @Override
        public void onSlotChanged(int index) {

            // When setSlotCount returns true, the range is first collapsed to empty, so the next
            // call resets every visible slot instead of only the difference.
            if (setSlotCount(index)) {
                updateRange(0, 0);
            }
            updateRange(getVisibleStart(), getVisibleEnd());
            invalidate();
        }

        @Override
        public void onSlotReplaced(int index, Slot oldSlot, Slot newSlot) {

            removeSlot(oldSlot);
            placeSlot(index, newSlot);
            invalidate();
        }

        @Override
        public void onContentChanged() {

            invalidate();
        }
    }
	
	/**
	 * Centres a slot in its grid rectangle: a rectangle from 0,0 to 100,120 gives the offset (50,
	 * 60, 0).
	 */
	private void placeSlot(int index, Slot slot) {

        Rect r = getSlotRect(index);
        float centerX = (r.left + r.right) / 2f;
        float centerY = (r.top + r.bottom) / 2f;
        RenderLock.Offset ofs = new RenderLock.Offset(centerX, centerY, 0f);
        putSlot(ofs, getSourcePosition(index, ofs), slot);
    }
	
	private void updateRange(int start, int end) {
        if ((start == rangeStart) && (end == rangeEnd))
            return;

        if (!paging) {
            rangeStart = start;
            rangeEnd = end;
            slotRenderer.setRange(start, end);

        } else {

            // Disjoint ranges: every old slot is removed and then every new one placed, e.g.
            // moving from 0-10 to 20-30.
            if ((start >= rangeEnd) || (rangeStart >= end)) {
                // the old and new ranges do not overlap
                for (int i = rangeStart; i < rangeEnd; i++) {
                    Slot slot = slotRenderer.getSlot(i);
                    if (slot != null)
                        removeSlot(slot);
                }
                slotRenderer.setRange(start, end);
                for (int i = start; i < end; i++) {
                    placeSlot(i, slotRenderer.getSlot(i));
                }
            } else {
                // Overlap: only slots that fell off either end are removed and only those that
                // entered are placed; moving from 5-15 to 8-18 removes 5 to 7 and places 15 to 17.
                // Removal reads slots before setRange and placement after it.
                for (int i = rangeStart; i < start; i++) {
                    Slot slot = slotRenderer.getSlot(i);
                    if (slot != null)
                        removeSlot(slot);
                }
                for (int i = end, n = rangeEnd; i < n; i++) {
                    Slot slot = slotRenderer.getSlot(i);
                    if (slot != null)
                        removeSlot(slot);
                }
                slotRenderer.setRange(start, end);
                for (int i = start; i < rangeStart; i++) {
                    placeSlot(i, slotRenderer.getSlot(i));
                }
                for (int i = rangeEnd; i < end; i++) {
                    placeSlot(i, slotRenderer.getSlot(i));
                }
            }
            rangeStart = start;
            rangeEnd = end;
        }
    }
	
	
	/**
	 * Detaches any previous window and empties the grid before building a new one; a null source
	 * leaves the view with no window.
	 */
	public void setDataSource(AlbumSlotView.SlotViewSource source) {
		if (slotRenderer != null) {
            slotRenderer.setListener(null);
            this.setSlotCount(0);
            slotRenderer = null;
		}
		
		if (source != null) {
			slotRenderer = new AlbumSlidingWindow(host, source, 64, 
					slotWidth, slotHeight, gap);
            slotRenderer.setSelection(overlay);
            slotRenderer.setListener(new SlotChangeListener());
            this.setSlotCount(source.size());
            updateRange(getVisibleStart(), getVisibleEnd());
		}
	}

	@Override
	protected void onRender(GLCanvas canvas) {
		overlay.prepare();
		super.onRender(canvas);
	}

	public void setSlotRenderer(Overlay overlay) {
		this.overlay = overlay;
        if (slotRenderer != null) {
            slotRenderer.setSelection(overlay);
        }
	}

	@Override
	protected void onResize(int width, int height) {
		// Collapsing to empty first makes the next call rebuild the whole visible range for the
		// new size.
		updateRange(0, 0);
        updateRange(getVisibleStart(), getVisibleEnd());
        GLog.log("***", "onLayoutChanged width="+ width + "   height="+height);
        if (slotRenderer != null) {
        	// Slots take the full new width and keep their configured height.
        	slotRenderer.setSlotSize(width, slotHeight);
        }
	}

	@Override
    protected void onScroll(int position) {
        super.onScroll(position);
        updateRange(getVisibleStart(), getVisibleEnd());

    }
	
	/**
	 * Requires a data source. Turning paging on places every slot already in the range, since
	 * updateRange placed none while paging was off.
	 */
	public void startPaging() {
        paging = true;
        slotRenderer.resume();
        for (int i = rangeStart; i < rangeEnd; i++) {
            placeSlot(i, slotRenderer.getSlot(i));
        }
	}
	
	/**
	 * The reverse: removes the range's slots from the scroll view, then pauses the window.
	 */
	public void stopPaging() {

        paging = false;
        for (int i = rangeStart; i < rangeEnd; i++) {
            removeSlot(slotRenderer.getSlot(i));
        }
        slotRenderer.pause();
	}
}
