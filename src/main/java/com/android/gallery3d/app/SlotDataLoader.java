/*
 * Gives a ScatterView one MediaSet and one preview item for each sub-set index of the source.
 * These are held in a fixed ring of slots addressed by index modulo the size. setVisibleRange
 * moves a content window around the active range, and invalidateRange clears the slots that left
 * the window and then asks for a load. A LoadTask passes back and forth between the two handlers.
 * start and commit post it to the background handler; loadNext reloads sub-sets until one has
 * changed and then posts the task to the main handler; commit stores that result. At most one task
 * exists at a time.
 */
package com.android.gallery3d.app;

import android.os.Handler;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.Refreshable;
import com.android.gallery3d.ui.ScatterView;
import com.android.gallery3d.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;

public class SlotDataLoader implements ScatterView.ScatterAdapter {
    /**
     * One load pass over the content window. mCurrent is the next index to check, mEnd is the
     * bound and mSnapshotSize is the source count this pass has seen.
     */
    class LoadTask {
        private int mCurrent;
        private int mEnd;
        private boolean mDirty;
        private MediaItem[] mLoadedItems = null;
        private MediaSet mLoadedSet = null;
        private int mSnapshotSize;

        private LoadTask() {}

        public void commit() {
            // A changed count is published first, so listeners learn the new size before any slot
            // update.
            if (mSize != mSnapshotSize) {
                mSize = mSnapshotSize;
                if (mListener != null) {
                    mListener.onRangeEnd(mSize);
                }
            }
            // The index is checked again because the window may have moved. When loadNext found no
            // change it left mCurrent at mEnd, so nothing is stored.
            if (mCurrent < mEnd && mCurrent >= mContentStart && mCurrent < mContentEnd) {
                int slotId = mCurrent % mItems.length;
                mSets[slotId] = mLoadedSet;
                mItems[slotId] = mLoadedItems;
                // Only indices inside the active range are announced; other indices are filled
                // silently.
                if (mListener != null && mCurrent >= mActiveStart && mCurrent < mActiveEnd) {
                    mListener.onRangeStart(mCurrent);
                }
            }
            // A dirty pass restarts from the window start with the current size, so changes
            // requested during a pass still get loaded.
            if (mDirty) {
                mCurrent = mContentStart;
                mEnd = mContentEnd;
                mSnapshotSize = mSize;
                mDirty = false;
            } else {
                // The normal step moves to the next index, clamped into a window that may have
                // moved. For example, with window [3,13) and mCurrent 5, the next index is 6 and
                // mEnd becomes min(13, mEnd).
                mCurrent = Math.max(mContentStart, mCurrent + 1);
                mEnd = Math.min(mContentEnd, mEnd);
            }
            if (mCurrent < mEnd) {
                mBackgroundHandler.sendMessage(mBackgroundHandler.obtainMessage(2,this));
            } else {
                if (mModelListener != null) {
                    mModelListener.onLoadFinished();
                }
                // Clearing the field lets the next startLoadTask create a fresh task.
                mLoadTask = null;
            }
        }

        public void loadNext() {
            mLoadedSet = null;
            mLoadedItems = null;
            // The sub-set count is read again only when the source reports a new data version;
            // otherwise the pass keeps its snapshot.
            long newVersion = mSource.getDataVersion();
            if (newVersion != mSourceVersion) {
                mSourceVersion = newVersion;
                mSnapshotSize = mSource.getSubMediaSetCount();
            }
            mCurrent = Math.min(mCurrent, mSnapshotSize);
            mEnd = Math.min(mEnd, mSnapshotSize);
            while (mCurrent < mEnd) {
                MediaSet set = mSource.getSubMediaSet(mCurrent);
                if (set != null) {
                    long version = set.reload();
                    int i = mCurrent % mVersions.length;
                    // A slot version of -1, set by the constructor and by invalidateRange, forces
                    // this branch unless reload itself returns -1.
                    if (version != mVersions[i]) {
                        mVersions[i] = version;
                        ArrayList<MediaItem> itemList = new ArrayList<MediaItem>();
                        // Only one item is collected per set, as its preview.
                        SlotDataLoader.collectItems(set, 1, itemList);
                        mLoadedSet = set;
                        mLoadedItems = new MediaItem[itemList.size()];
                        itemList.toArray(mLoadedItems);
                        // The scan stops at the first changed set, so each round trip handles at
                        // most one index.
                        break;
                    }
                }
                mCurrent++;
            }
            // The task is posted even when nothing changed, so commit can advance or finish the
            // pass.
            mMainHandler.sendMessage(mMainHandler.obtainMessage(1,this));
        }

        public void markDirty() {
            mDirty = true;
        }

        public void start() {
            if (mModelListener != null) {
                mModelListener.onLoadStarted();
            }
            // The pass starts at the window start and takes the loader's current size as its
            // snapshot.
            mCurrent = mContentStart;
            mEnd = mContentEnd;
            mSnapshotSize = mSize;
            mBackgroundHandler.sendMessage(mBackgroundHandler.obtainMessage(2, this));
        }
    }

    private class ContentChangeListener implements Refreshable {
        private ContentChangeListener() {}

        @Override
        public void refresh() {
            // A content change either starts a pass or marks the running pass dirty.
            startLoadTask();
        }
    }

    private static final MediaItem[] EMPTY_ITEMS = new MediaItem[0];
    private Handler mBackgroundHandler;
    private ContentChangeListener mContentListener;
    private int mContentStart;
    private ScatterView.ScatterScrollListener mListener;
    private LoadTask mLoadTask;
    private LoadStateListener mModelListener;
    private Handler mMainHandler;
    private int mSize;
    private final MediaSet mSource;
    private final MediaSet[] mSets;
    private final MediaItem[][] mItems;
    private final long[] mVersions;
    private long mSourceVersion;
    private int mActiveStart;
    private int mActiveEnd;
    private int mContentEnd;

    public SlotDataLoader(GalleryHost activity, MediaSet dataset, int size) {
        mActiveStart = 0;
        mActiveEnd = 0;
        mContentStart = 0;
        mContentEnd = 0;
        // Because of -1, the first loadNext reads the sub-set count.
        mSourceVersion = -1;
        mContentListener = new ContentChangeListener();
        mSource = Utils.checkNotNull(dataset);
        mItems = new MediaItem[size][];
        mSets = new MediaSet[size];
        mVersions = new long[size];
        // A version of -1 marks every slot as never loaded.
        Arrays.fill(mVersions, -1);
        mMainHandler = new SlotResultHandler(this, activity.getRootView());
        mBackgroundHandler = new LoaderHandler(this, activity.getBackgroundThread().getLooper());
    }

    // Collects up to count items, spreading what is still missing over the sub-sets.
    private static void collectItems(MediaSet dataset, int count, ArrayList<MediaItem> result) {
        if (dataset.getMediaItemCount() > 0) {
            result.addAll(dataset.getMediaItem(0, count));
        }
        int m = dataset.getSubMediaSetCount();
        for (int i = 0; i < m && count > result.size(); i++) {
            // The remaining need is split evenly over the remaining sub-sets and rounded up. For
            // example, with count 1 and three sub-sets the first gets ceil(1/3) = 1, and the next
            // is tried only if the first added nothing. Inner calls compare their count with the
            // size of the whole shared list.
            int size = (int) Math.ceil((((double) (count - result.size())) / ((double) (m - i))));
            collectItems(dataset.getSubMediaSet(i), size, result);
        }
    }

    private void invalidateRange(int start, int end) {
        if (start != mContentStart || end != mContentEnd) {
            int length = mItems.length;
            int oldStart = mContentStart;
            int oldEnd = mContentEnd;
            mContentStart = start;
            mContentEnd = end;
            int i;
            // When the windows overlap, only the indices that left are cleared. For example, with
            // length 10, moving from [0,10) to [3,13) clears slots 0, 1 and 2, which indices 10 to
            // 12 then reuse.
            if (start < oldEnd && oldStart < end) {
                for (i = oldStart; i < start; i++) {
                    mItems[i % length] = null;
                    mVersions[i % length] = -1;
                }
                for (i = end; i < oldEnd; i++) {
                    mItems[i % length] = null;
                    mVersions[i % length] = -1;
                }
            } else {
                // When the windows are disjoint, every old index is cleared.
                for (i = oldStart; i < oldEnd; i++) {
                    mItems[i % length] = null;
                    mVersions[i % length] = -1;
                }
            }
            startLoadTask();
        }
    }

    private void startLoadTask() {
        // A running task is marked dirty instead of a second task being created.
        if (mLoadTask != null) {
            mLoadTask.markDirty();
            return;
        }
        mLoadTask = new LoadTask();
        mLoadTask.start();
    }

    @Override
    public int getSize() {
        return mSize;
    }

    @Override
    public MediaItem[] getItems(int index) {
        if (index >= mActiveStart && index < mActiveEnd) {
            MediaItem[] result;
            result = mItems[index % mItems.length];
            // An unfilled slot gives a shared empty array, never null.
            return result == null ? EMPTY_ITEMS : result;
        } else {
            // An index outside the active range throws, naming the index and both bounds.
            throw new IllegalArgumentException(String.format("%s not in (%s, %s)",
                    new Object[]{Integer.valueOf(index), Integer.valueOf(mActiveStart),
                            Integer.valueOf(mActiveEnd)}));
        }
    }

    @Override
    public MediaSet getItemData(int index) {
        if (index >= mActiveStart && index < mActiveEnd) {
            return mSets[index % mSets.length];
        }
        throw new IllegalArgumentException(String.format("%s not in (%s, %s)",
                new Object[]{Integer.valueOf(index), Integer.valueOf(mActiveStart),
                        Integer.valueOf(mActiveEnd)}));
    }

    public void registerListener() {
        mSource.addContentListener(mContentListener);
        startLoadTask();
    }

    @Override
    public void setListener(ScatterView.ScatterScrollListener listener) {
        mListener = listener;
    }

    public void setModelListener(LoadStateListener listener) {
        mModelListener = listener;
    }

    @Override
    public void setVisibleRange(int start, int end) {
        if (start != mActiveStart || end != mActiveEnd) {
            // Requires start <= end, a width no larger than the ring and end <= mSize.
            Utils.assertTrue(start <= end && end - start <= mItems.length && end <= mSize);
            mActiveStart = start;
            mActiveEnd = end;
            int length = mItems.length;
            // An empty range updates the bounds but leaves the content window where it is.
            if (start != end) {
                // Center the cached content window on the active range.
                int contentLength = Utils.clampInt((mActiveStart + mActiveEnd) / 2 - (length / 2), 0, Math.max(0, mSize - length));
                // For example, with 10 slots, mSize 100 and active range [40,46): 43 - 5 = 38,
                // clamped to [0,90], gives 38, and the end is 48.
                int contentEnd = Math.min(contentLength + length, mSize);
                // The window is moved only when it no longer covers the active range or its start
                // would shift by more than one.
                if (mContentStart > mActiveStart || mContentEnd < mActiveEnd || Math.abs(contentLength - mContentStart) > 1) {
                    invalidateRange(contentLength, contentEnd);
                }
            }
        }
    }

    public void unregisterListener() {
        // Removing the listener does not stop a pass that is already running.
        mSource.removeContentListener(mContentListener);
    }
}
