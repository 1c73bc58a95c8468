/*
 * Keeps a fixed ring of AlbumDisplayItem objects for a sliding window of list positions from the
 * slot view source, and loads each item's thumbnail in the background. setVisibleRange centers the
 * cache window on the visible rows, and updateCacheRange recycles items that leave the window and
 * creates items that enter it. Loads run on the host thread pool, finish through loadHandler and
 * commitLoad, and may be served from bitmapCache. loadingCount counts visible items still loading:
 * while it is above zero, loads outside the visible rows are cancelled, and when it reaches zero
 * they start. resume and pause set the active flag, which gates all item creation.
 */
package com.android.gallery3d.ui;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.gallery3d.app.GalleryHost;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaPath;
import com.android.gallery3d.util.BackgroundTask;
import com.android.gallery3d.util.BitmapUtils;
import com.android.gallery3d.util.DataCache;
import com.android.gallery3d.util.FutureListener;
import com.android.gallery3d.util.LruCache;
import com.android.gallery3d.util.Utils;
import com.lenovo.leos.dc.portal.R;

public class AlbumSlots implements AlbumSlotView.SlotViewListener {
	private final AlbumSlotView.SlotViewSource view;
	/**
	 * Ring indexed by position modulo its length. The cache window is never longer than the array,
	 * so positions inside it map to distinct entries.
	 */
	private final AlbumDisplayItem[] slots;
	private ThreadSafeHandler loadHandler;
	private DataCache loader;
	private SlotListener listener;
	private int slotCount;
	private int slotWidth;
	private int slotHeight;
	/**
	 * The cache window [cacheStart, cacheEnd) and the visible range [visibleStart, visibleEnd) are
	 * both half-open ranges of list positions.
	 */
	private int cacheStart = 0;
	private int cacheEnd = 0;
	private int visibleStart = 0;
	private int visibleEnd = 0;
	private int pressedSlot = -1;
	/**
	 * Visible items whose load has not finished; zero lets off-screen items in the cache window
	 * load.
	 */
	private int loadingCount = 0;
	/**
	 * Holds the constructor's width argument. It is the width bitmaps are resized to, and a value
	 * above zero turns on bitmapCache.
	 */
	private int cacheSize;
	private boolean active = false;
	private LruCache<MediaPath, Bitmap> bitmapCache = new LruCache(1000);
	private final ColorTexture texturePool;
	private final Icon emptyItem;
	private Overlay model;

	public AlbumSlots(GalleryHost host, AlbumSlotView.SlotViewSource view,
			int cacheSize, int slotWidth, int slotHeight, int width) {
		view.setChangeListener(this);
		this.view = view;
		// The cacheSize argument fixes the ring length, which is also the length of the cache
		// window.
		slots = new AlbumDisplayItem[cacheSize];
		slotCount = view.size();
		this.slotWidth = slotWidth;
		this.slotHeight = slotHeight;
		this.cacheSize = width;
		texturePool = new ColorTexture(0);
		texturePool.setSize(1, 1);
		emptyItem = new Icon((Context) host, R.drawable.msview_music_no_item);
		loadHandler = new MessageHandler(this, host.getRootView());
		loader = host.getThreadPool();
	}

	private void activateSlot(int position, boolean force) {
		// Positions outside the cache window have no item and are ignored, so callers may pass
		// out-of-range positions.
		if ((position >= cacheStart) && (position < cacheEnd)) {
			slots[(position % slots.length)].startLoad();
		}
	}

	private void deactivateSlot(int position, boolean force) {
		if ((position >= cacheStart) && (position < cacheEnd))
			slots[(position % slots.length)].cancelLoad();
	}

	private void activateNearbySlots() {
		// Walks outward from the visible range, taking one position after it and one before it in
		// turn, far enough to cover the wider margin.
		int range = Math.max(cacheEnd - visibleEnd, visibleStart - cacheStart);
		for (int i = 0; i < range; i++) {
			activateSlot(visibleEnd + i, false);
			activateSlot(visibleStart - 1 - i, false);
		}
	}

	// Releases slots that leave the cache window and loads those that enter it.
	private void updateCacheRange(int start, int end) {
		if ((start == cacheStart) && (end == cacheEnd)) {
			return;
		}

		if(active) {
			int i;
			
			// The old and new windows overlap, so only positions that leave are released and only
			// positions that enter are created.
			if ((start < cacheEnd) && (cacheStart < end)) {
				// Releases run before loads because a leaving position and an entering position
				// can share an array entry. With 32 entries, moving from [29, 61) to [35, 67)
				// releases position 29 and then creates position 61, both at index 29; the reverse
				// order would recycle the new item.
				for (i = cacheStart; i < start; i++) {
					releaseSlot(i);
				}
				for (i = end; i < cacheEnd; i++) {
					releaseSlot(i);
				}
				view.setActiveRange(start, end);

				for (i = start; i < cacheStart; i++) {
					loadSlot(i);
				}
				for (i = cacheEnd; i < end; i++) {
					loadSlot(i);
				}
			} else {
				// No overlap, so the whole old window is released and the whole new window
				// created.
				for (i = cacheStart; i < cacheEnd; i++) {
					releaseSlot(i);
				}
				view.setActiveRange(start, end);

				for(i = start; i < end; i++) {
					loadSlot(i);
				}
			}
		} else {
			// While paused only the range is recorded; resume creates the items.
			cacheStart = start;
			cacheEnd = end;
			view.setActiveRange(start, end);
			return;
		}
		
		cacheStart = start;
		cacheEnd = end;
	}

	private void deactivateNearbySlots() {
		int range = Math.max(cacheEnd - visibleEnd, visibleStart - cacheStart);
		for (int i = 0; i < range; i++) {
			deactivateSlot(visibleEnd + i, false);
			deactivateSlot(visibleStart - 1 - i, false);
		}
	}

	private void refreshLoadingState() {
		loadingCount = 0;
		int i = visibleStart;
		for (int j = visibleEnd; i < j; i++) {
			AlbumDisplayItem display = slots[(i % slots.length)];
			// The count is saved and restored around startLoad, so any change made to it during
			// the call is dropped; it is then rebuilt from isLoading alone.
			int count = loadingCount;
			display.startLoad();
			loadingCount = count;
			if (display.isLoading())
				loadingCount += 1;
		}
		// Nearby loads run only once every visible item is done; otherwise they are cancelled so
		// visible loads go first.
		if (loadingCount == 0) {
			activateNearbySlots();
		} else {
			deactivateNearbySlots();
		}
	}

	private void releaseSlot(int index) {
		AlbumDisplayItem[] items = slots;
		int i = index % items.length;

		if (items[i] != null) {
			items[i].recycle();
			items[i] = null;
		}
	}

	private void loadSlot(int index) {
		slots[(index % slots.length)] = new AlbumDisplayItem(index, view
				.getItem(index));
	}

	final void reloadSlot(int slotIndex) {
		MediaItem album = view.getItem(slotIndex);
		int i = slotIndex % slots.length;
		AlbumDisplayItem original = slots[i];
		AlbumDisplayItem slot = new AlbumDisplayItem(slotIndex, album);
		slots[i] = slot;
		boolean isActiveSlot = isSlotVisible(slotIndex);

		// The listener sees the old item before it is recycled.
		if ((listener != null) && (isActiveSlot))
			listener.onSlotReplaced(slotIndex, original, slot);

		if (original != null) {
			// The old item's pending load no longer counts toward the visible total.
			if (isActiveSlot && original.isLoading())
				loadingCount -= 1;
			original.recycle();
		}
		if (isActiveSlot) {
			// The first visible load to start pauses nearby loads, as refreshLoadingState does.
			if (loadingCount == 0)
				deactivateNearbySlots();
			loadingCount += 1;
			slot.startLoad();
		}
		else if (loadingCount == 0) {
			slot.startLoad();
		}
	}

	public Slot getSlot(int index) {
		if (!isSlotVisible(index)) {
			throw new IllegalArgumentException(String.format(
					"invalid slot: %s outsides (%s, %s)", new Object[] { index,
							visibleStart, visibleEnd }));
		}
		Utils.assertTrue(isSlotVisible(index));
		return slots[(index % slots.length)];
	}

	public void resume() {
		// Items are recreated for the whole window because pause released them all.
		active = true;
		for (int i = cacheStart, n = cacheEnd; i < n; i++)
			loadSlot(i);

		refreshLoadingState();
	}

	public void setSlotSize(int slotWidth, int slotHeight) {
		this.slotWidth = slotWidth;
		this.slotHeight = slotHeight;
	}

	public void setListener(SlotListener listener) {
		this.listener = listener;
	}

	public void setDataModel(Overlay data) {
		model = data;
	}

	public void pause() {
		active = false;
		for (int i = cacheStart, n = cacheEnd; i < n; i++)
			releaseSlot(i);

		// Cached thumbnails do not outlive a pause.
		bitmapCache.clear();
	}

	public void setVisibleRange(int start, int end) {
		Utils.assertTrueWithMessage((start <= end)
				&& (end - start <= slots.length) && (end <= slotCount),
				String.format("%s, %s, %s", new Object[] { start, end,
						slots.length }));

		visibleStart = start;
		visibleEnd = end;

		// An empty range updates the visible bounds but leaves the cache window and loads
		// unchanged.
		if (start == end)
			return;

		// Center the cache window on the visible range.
		int pos = (start + end) / 2;
		// Example with 32 entries, 100 items and visible [40, 50): the center is 45, the start is
		// 45 - 16 = 29, clamped to [0, 68] it stays 29, and the end is min(61, 100) = 61, giving
		// [29, 61). Near the end of the list the clamp pulls the start back so the window stays
		// full.
		int length = slots.length;
		pos = Utils.clampInt(pos - length / 2, 0, Math.max(0, slotCount - length));
		int cacheEnd = Math.min(pos + length, slotCount);
		updateCacheRange(pos, cacheEnd);

		if (active)
			refreshLoadingState();
	}

	public boolean isSlotVisible(int index) {
		return (index >= visibleStart) && (index < visibleEnd);
	}

	@Override
	public void onSizeChanged(int slotCount) {
		// Only records the count and notifies; the cache window is recomputed on the next
		// setVisibleRange.
		if (this.slotCount != slotCount) {
			this.slotCount = slotCount;
			if (listener != null)
				listener.onSlotCountChanged(slotCount);
		}
	}

	@Override
	public void onContentChanged(int slotIndex) {
		// Changes outside the cache window or while paused are ignored; such positions get a fresh
		// item when they next enter the window.
		if ((slotIndex >= cacheStart) && (slotIndex < cacheEnd) && (active)) {
			reloadSlot(slotIndex);
		}
	}

	public static abstract interface SlotListener {
		public abstract void onDataChanged();

		public abstract void onSlotCountChanged(int count);

		public abstract void onSlotReplaced(int slotIndex, Slot oldSlot,
				Slot newSlot);
	}

	/**
	 * Holds one row's textures and drives its bitmap load, running as a thread pool job and
	 * listening for its own completion.
	 */
	class AlbumDisplayItem extends MediaSlot implements
			DataCache.Job<Bitmap>,
			FutureListener<Bitmap> {
		private final int slotIndex;
		private final int mediaCount;
		private Texture renderTarget;
		private BackgroundTask<Bitmap> loadTask;
		private StringTexture indexLabel;
		private StringTexture titleLabel;
		private StringTexture subtitleLabel;

		public AlbumDisplayItem(int slotIndex, MediaItem media) {
			super(media);
			mediaCount = media == null ? 1 : media.getMediaCount();
			this.slotIndex = slotIndex;
			updateLabels(texturePool);
		}

		private void updateLabels(Texture target) {
			renderTarget = target;
			setTexture(target);

			if (item != null) {
				// Labels show the 1-based position and two detail values read by keys 1 and 8. The
				// title width leaves room for the other labels.
				indexLabel = StringTexture.create(String.valueOf(slotIndex + 1), null, 16F, -9803158, 30F, false);
				Object detail = item.getDetails().getDetail(1);

				if (detail != null)
					titleLabel = StringTexture.create(detail.toString(), null, 24F, -13948117, slotWidth - 160, false);

				detail = item.getDetails().getDetail(8);

				if (detail != null)
					subtitleLabel = StringTexture.create(detail.toString(), null, 16F, -9803158, 80F, false);

				setSize(slotWidth, slotHeight);
			}
		}

		final void commitLoad() {
			BackgroundTask<Bitmap> future = loadTask;
			// Cleared first so a later onCancelLoad does not cancel a finished task.
			loadTask = null;
			Bitmap bitmap = future.getResult();
			boolean cancelled = future.isCancelled();

			// A cancelled load without a bitmap is not cached. Any other result, including a
			// finished null, is stored under the item's path.
			if (cacheSize > 0 && (bitmap != null || !cancelled)) {
				MediaPath path = item.getPath();
				bitmapCache.put(path, bitmap);
			}
			setBitmap(bitmap, cancelled);
		}

		@Override
		public Bitmap run(DataCache.JobContext jc) {
			Bitmap bitmap = item.requestImage(1).run(jc);
			return bitmap != null ? BitmapUtils.resizeBitmap(bitmap, cacheSize, true)
					: null;
		}

		@Override
		public void onStartLoad() {
			// A cache hit is applied at once with no task. With cacheSize of zero, the item's own
			// request is submitted without resizing or caching.
			if (cacheSize > 0) {
				MediaPath path = item.getPath();
				if (bitmapCache.contains(path)) {
					setBitmap(bitmapCache.get(path), false);
				} else {
					loadTask = loader.submit(this, this);
				}
			} else {
				loadTask = loader.submit(item.requestImage(1), this);
			}
		}

		@Override
		protected void onBitmapLoaded(Bitmap bitmap) {
			// Only visible items count toward loadingCount, matching where refreshLoadingState and
			// reloadSlot add to it.
			boolean active = isSlotVisible(slotIndex);
			BitmapTexture bitmapTexture;

			if (active) {
				loadingCount -= 1;
				if (loadingCount == 0)
					activateNearbySlots();
			}
			if (bitmap != null) {
				bitmapTexture = new BitmapTexture(bitmap);
				bitmapTexture.setOpaque(true);
				updateLabels(bitmapTexture);

				if (listener != null && active)
					listener.onDataChanged();
			} else {
				emptyItem.setFallback(true);
				updateLabels(emptyItem);
			}
		}

		@Override
		public void onFutureDone(BackgroundTask<Bitmap> task) {
			// Completion is handed to loadHandler as message 0 carrying this item, instead of
			// being applied in this callback.
			AlbumSlots.this.loadHandler.sendMessage(AlbumSlots.this.loadHandler
					.obtainMessage(0, this));
		}

		@Override
		public boolean renderItem(GLCanvas canvas, int pass) {
			boolean playIcon;

			if (pass == 0) {
				if (item == null)
					return false;

				// model must be set through setDataModel before a row with an item is drawn.
				if (model.getSelected() != null && model.getSelected().isSelected(item.getPath())) {
					canvas.fillRect(-slotWidth / 2.0F, -slotHeight / 2.0F, 
							slotWidth, slotHeight, -878309);
				}

				canvas.fillRect(-slotWidth / 2.0F, slotHeight / 2.0F, slotWidth, 1.0F, -4276546);

				int x = -slotWidth / 2 + 18;
				int y = -slotHeight / 2 + 15;

				if (indexLabel != null)
					indexLabel.draw(canvas, x, y);

				if (titleLabel != null) {
					x = -slotWidth / 2 + 57;
					titleLabel.draw(canvas, x, y);
				}

				if (subtitleLabel != null) {
					x = slotWidth / 2 - 80;
					subtitleLabel.draw(canvas, x, y);
				}
				// Only pass 0 of the row equal to pressedSlot returns true.
				playIcon = (pressedSlot == slotIndex);
			} else {
				playIcon = false;
			}
			
			return playIcon;
		}

		@Override
		public void onCancelLoad() {
			if (loadTask != null)
				loadTask.cancel();
		}

		@Override
		public String toString() {
			return String.format("AlbumDisplayItem[%s]", slotIndex);
		}
	}
}
