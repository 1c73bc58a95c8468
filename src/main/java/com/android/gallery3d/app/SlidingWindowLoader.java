/*
 * Loads the sub-sets of a MediaSet, each with one representative item, into fixed-size ring
 * buffers covering a window around the range the slot view shows. setActiveRange recentres the
 * window, updateWindow clears slots that leave it and startLoading runs one LoadingJob at a time.
 * start posts the job to the handler on the data manager's background looper, loadNext ends by
 * posting it to the handler built from the root view, and commit stores the result, notifies
 * listeners and posts it back while work remains. Content changes restart loading only between
 * resume and pause.
 */
package com.android.gallery3d.app;

import android.os.Handler;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Refreshable;
import com.android.gallery3d.ui.SlotData;
import com.android.gallery3d.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;

public class SlidingWindowLoader implements SlotData.Source {
	private static final MediaItem[] EMPTY_ITEMS = new MediaItem[0];
	/**
	 * Ring buffers indexed by position modulo their length; versions holds each slot's last
	 * reloaded set version, -1 meaning not loaded.
	 */
	private final MediaSet[] setCache;
	private final MediaItem[][] itemCache;
	private final long[] versions;
	private final MediaSet mediaSet;
	private LoadingJob currentJob;
	private Handler loadHandler;
	private Handler resultHandler;
	private SlotData.Listener dataListener;
	private LoadStateListener changeListener;
	/**
	 * Committed set count; a running job keeps its own copy until commit publishes it.
	 */
	private int totalCount;
	private int activeStart = 0;
	private int activeEnd = 0;
	private int windowStart = 0;
	private int windowEnd = 0;
	/**
	 * Last version from reloading the parent set; the sub-set count is reread only when it
	 * changes.
	 */
	private long lastVersion = -1L;
	private DataChangeListener contentListener = new DataChangeListener();

	public SlidingWindowLoader(GalleryHost context, MediaSet set, int size) {
		mediaSet = Utils.checkNotNull(set);
		itemCache = new MediaItem[size][];
		setCache = new MediaSet[size];
		versions = new long[size];
		Arrays.fill(versions, -1L);
		loadHandler = new LoadResultHandler(this, context
				.getRootView());
		resultHandler = new LoaderHandler(this, context
				.getDataManager().getBackgroundLooper());
	}

	private void updateWindow(int newStart, int newEnd) {
		if ((newStart != windowStart) || (newEnd != windowEnd)) {
			int cacheSize = itemCache.length;
			int oldStart = windowStart;
			int oldEnd = windowEnd;
			windowStart = newStart;
			windowEnd = newEnd;
			// Disjoint windows clear every old slot; overlapping ones clear only old positions
			// outside the new window. E.g. with 256 slots, moving from 0..256 to 10..266 clears
			// positions 0 to 9 and the tail loop does nothing. Resetting versions to -1 makes
			// loadNext reload those slots.
			if ((newStart >= oldEnd) || (oldStart >= newEnd)) {
				for (int k = oldStart; k < oldEnd; k++) {
					itemCache[(k % cacheSize)] = null;
					versions[(k % cacheSize)] = -1;
				}
			} else {
				int ii = oldStart;
				while (ii < newStart) {
					itemCache[(ii % cacheSize)] = null;
					versions[(ii % cacheSize)] = -1;
					ii++;
				}
				ii = oldEnd - 1;
				while (ii >= newEnd) {
					itemCache[(ii % cacheSize)] = null;
					versions[(ii % cacheSize)] = -1;
					ii--;
				}
			}
			startLoading();
		}
	}

	private static void collectItems(MediaSet set, int limit,
			ArrayList<MediaItem> result) {
		// Takes up to limit items from the set itself, then fills the rest from sub-sets, giving
		// each a ceiling share of what remains; with limit 1, no own items and 3 sub-sets, the
		// first gets ceil(1/3) = 1 and the loop stops once it supplies one.
		if (set.getMediaItemCount() > 0) {
			result.addAll(set.getMediaItems(0, limit));
		}
		int n = set.getSubMediaSetCount();
		for (int i = 0; (i < n) && (limit > result.size()); i++) {
			collectItems(set.getSubMediaSet(i), (int) Math.ceil((double) (limit - result
					.size())
					/ (n - i)), result);
		}
	}

	private void startLoading() {
		// A running job is only flagged, so its commit restarts from the current window; otherwise
		// a new job starts. Thus at most one job runs.
		if (currentJob != null) {
			currentJob.cancel();
		} else {
			currentJob = new LoadingJob();
			currentJob.start();
		}
	}

	@Override
	public int getSize() {
		return totalCount;
	}

	@Override
	public void setDataListener(SlotData.Listener listener) {
		dataListener = listener;
	}

	public void setChangeListener(LoadStateListener listener) {
		changeListener = listener;
	}

	@Override
	public MediaItem[] getItems(int index) {
		if ((index < activeStart) && (index >= activeEnd)) {
			throw new IllegalArgumentException(String.format(
					"%s not in (%s, %s)", new Object[] {
							Integer.valueOf(index),
							Integer.valueOf(activeStart),
							Integer.valueOf(activeEnd) }));
		}
		MediaItem[] items = itemCache[(index % itemCache.length)];
		return items == null ? EMPTY_ITEMS : items;
	}

	@Override
	public void setActiveRange(int start, int end) {
		if ((start != activeStart) || (end != activeEnd)) {
			// The active range must be ordered, fit in the cache and lie within the set count; an
			// empty range is stored but moves no window.
			Utils.assertTrue((start <= end) && (end - start <= itemCache.length)
					&& (end <= totalCount));
			activeStart = start;
			activeEnd = end;
			int length = itemCache.length;
			if (start == end) {
				return;
			}
			// The window centres on the active range, clamped to the set; e.g. 256 slots, 1000
			// sets, active 500..520: centre 510, start clamp(382, 0, 744) = 382, end 638. It moves
			// only if the active range is not covered or the start shifts by more than one.
			int pos = (start + end) / 2;
			int newStart = Utils.clampInt(pos - length / 2, 0, Math.max(0,
					totalCount - length));
			int newEnd = Math.min(newStart + length, totalCount);
			if ((windowStart > start) || (windowEnd < end)
					|| (Math.abs(newStart - windowStart) > 1)) {
				updateWindow(newStart, newEnd);
			}
		}
	}

	@Override
	public MediaSet getMediaSet(int index) {
		if ((index < activeStart) && (index >= activeEnd)) {
			throw new IllegalArgumentException(String.format(
					"%s not in (%s, %s)", new Object[] {
							Integer.valueOf(index),
							Integer.valueOf(activeStart),
							Integer.valueOf(activeEnd) }));
		}
		return setCache[(index % setCache.length)];
	}

	public void pause() {
		mediaSet.removeContentListener(contentListener);
	}

	public void resume() {
		mediaSet.addContentListener(contentListener);
		startLoading();
	}

	private class DataChangeListener implements Refreshable {
		private DataChangeListener() {
		}

		@Override
		public void refresh() {
			startLoading();
		}
	}

	class LoadingJob {
		private int startIndex;
		private int endIndex;
		private int totalCount;
		private boolean reloadRequested;
		private MediaSet loadedSet = null;
		private MediaItem[] loadedItems = null;

		private LoadingJob() {
		}

		public void start() {
			if (changeListener != null) {
				changeListener.onLoadStarted();
			}
			startIndex = windowStart;
			endIndex = windowEnd;
			totalCount = SlidingWindowLoader.this.totalCount;
			resultHandler.sendMessage(resultHandler.obtainMessage(2, this));
		}

		public void cancel() {
			reloadRequested = true;
		}

		/**
		 * Brings the set up to date (reload, on the loader thread) and rereads the count only when
		 * the data version changes. It scans to the first set whose reloaded version differs from
		 * the stored one and loads it with one item. If none differ, startIndex ends at endIndex.
		 */
		public void loadNext() {
			loadedSet = null;
			loadedItems = null;
			long version = mediaSet.reload();
			if (version != lastVersion) {
				lastVersion = version;
				totalCount = mediaSet.getSubMediaSetCount();
			}
			startIndex = Math.min(startIndex, totalCount);
			endIndex = Math.min(endIndex, totalCount);
			while (startIndex < endIndex) {
				MediaSet set = mediaSet.getSubMediaSet(startIndex);
				if (set != null) {
					long content = set.reload();
					int index = startIndex % versions.length;
					if (content != versions[index]) {
						versions[index] = content;
						ArrayList list = new ArrayList();
						collectItems(set, 1, list);
						loadedSet = set;
						loadedItems = ((MediaItem[]) list
								.toArray(new MediaItem[list.size()]));
						break;
					}
				}
				startIndex += 1;
			}
			loadHandler.sendMessage(loadHandler.obtainMessage(1, this));
		}

		public void commit() {
			// The job's count is published first, so onSizeChanged comes before any onItemReady
			// for the same commit.
			if (SlidingWindowLoader.this.totalCount != totalCount) {
				SlidingWindowLoader.this.totalCount = totalCount;
				if (dataListener != null) {
					dataListener.onSizeChanged(SlidingWindowLoader.this.totalCount);
				}
			}
			// A result is stored only if its position is still inside the window, which may have
			// moved during loading; listeners hear of it only inside the active range.
			if ((startIndex < endIndex) && (startIndex >= windowStart)
					&& (startIndex < windowEnd)) {
				int index = startIndex % itemCache.length;
				setCache[index] = loadedSet;
				itemCache[index] = loadedItems;
				if ((dataListener != null) && (startIndex >= activeStart)
						&& (startIndex < activeEnd)) {
					dataListener.onItemReady(startIndex);
				}
			}
			if (reloadRequested) {
				startIndex = windowStart;
				endIndex = windowEnd;
				totalCount = SlidingWindowLoader.this.totalCount;
				reloadRequested = false;
			} else {
				// After a result the job moves past it; when loadNext found nothing, startIndex
				// equals endIndex, so this passes the end and the job finishes.
				startIndex = Math.max(windowStart, ++startIndex);
				endIndex = Math.min(windowEnd, endIndex);
			}
			if (startIndex < endIndex) {
				resultHandler.sendMessage(resultHandler.obtainMessage(2, this));
			} else {
				if (changeListener != null) {
					changeListener.onLoadFinished();
				}
				// Clearing currentJob lets the next startLoading create a fresh job.
				currentJob = null;
			}
		}
	}
}
