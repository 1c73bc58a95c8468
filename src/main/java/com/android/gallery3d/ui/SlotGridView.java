/*
 * Scrolling grid view that places one entry per slot index for the visible indices, each entry
 * being a header slot and a group of item slots. A SlotSlidingWindow built in setAdapter holds the
 * entries for the active index range and reports count changes and replaced entries back through
 * ModelListener. Scrolling, resizing and those reports all lead to updateRange, which removes
 * slots for indices leaving the visible range and places slots for indices entering it.
 * clearVisible and restoreVisible need an adapter to be set first.
 */
package com.android.gallery3d.ui;

import android.graphics.Rect;

import com.android.gallery3d.app.GalleryHost;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.util.Utils;

import java.util.Random;

/**
 * 格状视图
 */
public class SlotGridView extends ScrollView2 {

	private SlotSlidingWindow animation;
	private Overlay model;

	/**
	 * Half-open range [visibleStart, visibleEnd) of indices whose slots are currently placed.
	 */
	private int visibleStart;
	private int visibleEnd;

	private final GalleryHost host;
	private final int slotWidth;
	private final int slotHeight;
	private final int spacingX;
	private final int spacingY;
	private final int offsetY;

	private Random random = new Random();
	private long seed = random.nextLong();

	public SlotGridView(GalleryHost host, Overlay root, int slotWidth,
			int slotHeight, int paddingX, int paddingY, int spacingX,
			int spacingY, int offsetY) {
		super(host.getContext());

		this.host = host;
		setModel(root);

		setSlotSize(slotWidth, slotHeight);
		setSlotGaps(paddingX, paddingY);
		this.slotWidth = slotWidth;
		this.slotHeight = slotHeight;
		this.spacingX = spacingX;
		this.spacingY = spacingY;
		this.offsetY = offsetY;
		setScrollable(true);
	}

	public static class SlotEntry {
		public long version;
		public Slot[] entries;
		public Slot headerItem;
	}

	public interface SlotChangeListener {
		public void onInserted(int index);

		public void onRemoved(int index);
	}

	public interface SlotModel {
		public void setListener(SlotChangeListener listener);

		public void setRange(int start, int end);

		public MediaSet getItem(int index);

		public MediaItem[] getItems(int index);

		public int getCount();
	}

	private void placeEntry(int index, SlotEntry entry) {
		Utils.assertTrue(entry != null);

		Rect r = getSlotRect(index);

		Slot[] items = entry.entries;

		random.setSeed(index ^ seed);

		int x = (r.left + r.right) / 2;
		int y = (r.top + r.bottom) / 2;

		RenderLock.Offset offset = getSourcePosition(index, new RenderLock.Offset(x, y, 0));
		// The header's vertical position is the slot centre shifted by offsetY, minus half the
		// header height.
		int headerY = offsetY + y - entry.headerItem.getSlotHeight() / 2;
		RenderLock.Offset headerOffset = new RenderLock.Offset(x, headerY, 0);
		putSlot(headerOffset, headerOffset, entry.headerItem);

		// Each item is passed both the slot centre, with angle 0, and the position
		// getSourcePosition returned for this index.
		for (Slot v : items) {
			RenderLock.Offset itemOffset = new RenderLock.Offset(x + 0, y + 0, 0);
			itemOffset.angle = 0f;
			putSlot(itemOffset, offset, v);
		}
	}

	private void removeEntry(int index, SlotEntry old) {
		// A null entry is ignored.
		if (old == null)
			return;
		Slot[] items = old.entries;
		for (Slot v : items) {
			removeSlot(v);
		}
		removeSlot(old.headerItem);
	}

	private void updateRange(int newStart, int newEnd) {
		int start = newStart;
		int end = newEnd;
		if (start == this.visibleStart && end == this.visibleEnd)
			return;
		int oldStart = this.visibleStart;
		int oldEnd = this.visibleEnd;

		// With no overlap everything old is removed and everything new placed; updateRange(0, 0)
		// takes this branch whenever something is visible, clearing all slots so the next call
		// re-places them. Old entries are removed before setActiveWindow, while the window still
		// holds them, and new ones are placed after it.
		if (start >= this.visibleEnd || this.visibleStart >= end) {
			for (int i = oldStart; i < oldEnd; ++i) {
				removeEntry(i, animation.get(i));
			}
			animation.setActiveWindow(start, end);
			for (int i = start; i < end; i++) {
				placeEntry(i, animation.get(i));
			}
		} else {
			// 新旧范围有重叠，只处理差异部分
			for (int i = oldStart; i < start; ++i) {
				// E.g. old [10, 20) and new [15, 25) remove indices 10 to 14 and place 20 to 24,
				// leaving 15 to 19 untouched.
				removeEntry(i, animation.get(i));
			}
			for (int i = end; i < oldEnd; ++i) {
				removeEntry(i, animation.get(i));
			}
			animation.setActiveWindow(start, end);
			for (int i = start; i < oldStart; ++i) {
				placeEntry(i, animation.get(i));
			}
			for (int i = oldEnd; i < end; ++i) {
				placeEntry(i, animation.get(i));
			}
		}
		this.visibleStart = start;
		this.visibleEnd = end;

		invalidate();
	}

	private class ModelListener implements SlotSlidingWindow.Listener {
		@Override
		public void onIndexChanged(int index) {
			// The reported index is used as the new slot count; when setSlotCount returns true
			// every slot is cleared before the visible range is placed again.
			if (setSlotCount(index)) {
				updateRange(0, 0);
			}
			updateRange(getVisibleStart(), getVisibleEnd());
			invalidate();
		}

		@Override
		public void onEntryReplaced(int index, SlotEntry oldEntry,
				SlotEntry newEntry) {
			removeEntry(index, oldEntry);
			placeEntry(index, newEntry);
			invalidate();
		}

		@Override
		public void onChanged() {
			invalidate();
		}
	}

	@Override
	protected void onRender(GLCanvas canvas) {
		// The overlay model is prepared before the superclass renders.
		model.prepare();
		super.onRender(canvas);
	}

	public void setModel(Overlay model) {
		this.model = model;
		// The constructor calls this before any window exists, so only later calls forward the
		// model.
		if (animation != null)
			animation.setModel(model);
	}

	public void setAdapter(SlotData.Source adapter) {
		if (animation != null) {
			// Detaches the old window's listener and zeroes the count before dropping it, so it no
			// longer drives this view.
			animation.setListener(null);
			setSlotCount(0);
			animation = null;
		}
		if (adapter != null) {
			animation = new SlotSlidingWindow(host, slotWidth, slotHeight,
					spacingX, spacingY, model, adapter, 32);
			animation.setListener(new ModelListener());
			// The slot count comes from the new window, then the current visible range is placed
			// from it.
			setSlotCount(animation.size());
			updateRange(getVisibleStart(), getVisibleEnd());
		}
	}

	@Override
	public void onResize(int width, int height) {
		// Clears all placed slots and re-places them for the new size, then lays out the window at
		// the new width.
		updateRange(0, 0);
		updateRange(getVisibleStart(), getVisibleEnd());
		if (animation != null) {
			animation.layout(width, slotHeight);
		}
	}

	@Override
	public void onScroll(int scroll) {
		super.onScroll(scroll);
		updateRange(getVisibleStart(), getVisibleEnd());
	}

	public void clearVisible() {
		// Removes the visible slots and pauses the window; restoreVisible resumes it and places
		// the same range again, so the two calls pair up.
		for (int i = visibleStart; i < visibleEnd; ++i) {
			removeEntry(i, animation.get(i));
		}
		animation.pause();
	}

	public void restoreVisible() {
		animation.resume();
		for (int i = visibleStart; i < visibleEnd; ++i) {
			placeEntry(i, animation.get(i));
		}
	}
}
