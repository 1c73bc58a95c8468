/*
 * Keeps a sliding window of row items for a slot view over a media source, held in a fixed-size
 * ring of AlbumDisplayItem objects that each draw an icon, name, details and size and load a
 * thumbnail in the background. setRange records the visible range and centres an active range of
 * at most slots.length indices on it. updateRange then frees and allocates ring entries as that
 * range moves, and tells the source the new bounds. pendingCount counts visible items still
 * loading: while it is above zero, loads for off-screen active items are cancelled, and when it
 * falls to zero they start, nearest first. Finished loads post a message to the handler,
 * finishLoad caches the result by path and hands it to the slot, and pause frees every item and
 * clears the cache until resume rebuilds them.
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

/**
 * Registered with the source as its change listener, so content and size changes arrive through
 * onContentChanged and onSizeChanged.
 */
public class AlbumSlidingWindow implements AlbumSlotView.SlotViewListener {

    /**
     * Ring buffer: the item for index i lives at slots[i % slots.length]. An active range never
     * spans more than slots.length indices, so two live indices never share an entry.
     */
    private final AlbumDisplayItem[] slots;
    private final AlbumSlotView.SlotViewSource callback;

    private ThreadSafeHandler handler;
    private GalleryHost app;
    private DataCache fetcher;
    private int cacheSize;

    private int itemCount;
    private int slotWidth;
    private int slotHeight;
    private Overlay selection;

    private int pressedSlot = -1;

    /**
     * Half-open ranges. Active indices own a ring entry, and visible indices are the ones on
     * screen whose loads are counted in pendingCount.
     */
    private int activeStart = 0;
    private int activeEnd = 0;
    private int visibleStart = 0;
    private int visibleEnd = 0;
    private boolean active = false;

    /**
     * Number of visible items whose load has not finished. It gates whether off-screen items in
     * the active range may load.
     */
    private int pendingCount = 0;

    private SlidingWindowListener listener;

    private final ColorTexture placeholder;

    private final Icon dirIcon;
    private final Icon fileIcon;
    private final Icon photoIcon;
    private final Icon musicIcon;
    private final Icon videoIcon;
    
    /**
     * Thumbnail cache keyed by item path, bounded at 1000 entries. It is used only when cacheSize
     * > 0 and emptied on pause.
     */
    private LruCache<MediaPath, Bitmap> bitmapCache = new LruCache<MediaPath, Bitmap>(1000);

    public interface SlidingWindowListener {
        public void onSlotReplaced(int index, Slot oldSlot, Slot newSlot);

        public void onSlotChanged(int itemcount);

        public void onContentChanged();
    }

    public AlbumSlidingWindow(GalleryHost host, AlbumSlotView.SlotViewSource albumDataTagAdapter, int slotCount, int slotWidth, int slotHeight, int cacheSize) {
        albumDataTagAdapter.setChangeListener(this);
        app = host;
        callback = albumDataTagAdapter;
        slots = new AlbumDisplayItem[slotCount];
        itemCount = albumDataTagAdapter.size();
        this.slotWidth = slotWidth;
        this.slotHeight = slotHeight;
        this.cacheSize = cacheSize;
        placeholder = new ColorTexture(0);
        placeholder.setSize(1, 1);
        dirIcon = new Icon((Context) host, R.drawable.msview_file_icon_dir);
        fileIcon = new Icon((Context) host, R.drawable.msview_file_icon_file);
        photoIcon = new Icon((Context) host, R.drawable.msview_file_icon_photo);
        musicIcon = new Icon((Context) host, R.drawable.msview_file_icon_music);
        videoIcon = new Icon((Context) host, R.drawable.msview_file_icon_video);
        // Load completions are posted to this handler from onFutureDone rather than handled on the
        // worker thread.
        handler = new SlidingWindowHandler(this, host.getRootView());
        fetcher = host.getThreadPool();
    }

    private void activateSlot(int pos, boolean force) {
        // The range check lets activateSlots step past either end of the active range without
        // touching other ring entries.
        if (pos >= activeStart && pos < activeEnd) {
            slots[pos % slots.length].startLoad();
        }
    }

    private void deactivateSlot(int pos, boolean force) {
        if (pos >= activeStart && pos < activeEnd) {
            slots[pos % slots.length].cancelLoad();
        }
    }

    private void activateSlots() {
        // Walks outward from the visible range in both directions at once. With visible 100..110
        // and active 73..137, count is max(27, 27) = 27, so loads start for 110 and 99, then 111
        // and 98, and so on.
        int count = Math.max(activeEnd - visibleEnd, visibleStart - activeStart);
        for (int i = 0; i < count; i++) {
            activateSlot(visibleEnd + i, false);
            activateSlot(visibleStart - 1 - i, false);
        }
    }

    /**
     * Moves the active range to [start, end), releasing items that fall out of it and creating
     * items for indices that come into it.
     */
    private void updateRange(int start, int end) {
        if (start == activeStart && end == activeEnd) {
            return;
        }
        // While paused no items exist, so only the bounds are recorded and passed to the source.
        // resume allocates the items later.
        if (!active) {
            activeStart = start;
            activeEnd = end;
            callback.setActiveRange(start, end);
            return;
        }
        // The ranges do not overlap, so every old item is freed and every new index gets a fresh
        // item.
        if (start >= activeEnd || activeStart >= end) {
            for (int i = activeStart; i < activeEnd; ++i) {
                freeSlot(i);
            }
            callback.setActiveRange(start, end);
            for (int i = start; i < end; i++) {
                allocateSlot(i);
            }
        } else {
            // Items are freed before any are allocated because a new index can share a ring entry
            // with a dropped one. With 64 entries, moving from 0..64 to 10..74 puts index 64 in
            // the same entry as index 0, and freeing afterwards would null the new item.
            for (int i = activeStart; i < start; ++i) {
                freeSlot(i);
            }
            for (int i = end, n = activeEnd; i < n; ++i) {
                freeSlot(i);
            }
            // The source learns the new range before getItem is called for the newly covered
            // indices.
            callback.setActiveRange(start, end);
            for (int i = start, n = activeStart; i < n; ++i) {
                allocateSlot(i);
            }
            for (int i = activeEnd; i < end; ++i) {
                allocateSlot(i);
            }
        }
        activeStart = start;
        activeEnd = end;
    }

    private void deactivateSlots() {
        int count = Math.max(activeEnd - visibleEnd, visibleStart - activeStart);
        for (int i = 0; i < count; i++) {
            deactivateSlot(visibleEnd + i, false);
            deactivateSlot(visibleStart - 1 - i, false);
        }
    }

    /**
     * Recounts pendingCount from scratch over the visible range, starting each visible load.
     */
    private void refreshLoadingCount() {
        pendingCount = 0;
        AlbumDisplayItem[] data = slots;
        for (int i = visibleStart, n = visibleEnd; i < n; ++i) {
            AlbumDisplayItem slot = data[i % data.length];
            // The counter is saved before startLoad and restored after it, so any change made
            // during startLoad is discarded and only isLoading decides the count.
            int count = pendingCount;
            slot.startLoad();
            pendingCount = count;
            if (slot.isLoading()) {
                pendingCount++;
            }
        }
        // Off-screen loads run only once no visible item is still loading. Otherwise they are
        // cancelled so visible thumbnails finish first.
        if (pendingCount == 0) {
            activateSlots();
        } else {
            deactivateSlots();
        }
    }

    private void freeSlot(int index) {
        AlbumDisplayItem[] data = slots;
        int i = index % data.length;
        AlbumDisplayItem slot = data[i];
        // Tolerates an empty entry, so freeing the same index twice does nothing the second time.
        if (slot == null) {
            return;
        }
        slot.recycle();
        data[i] = null;
    }

    private void allocateSlot(int index) {
        slots[index % slots.length] = new AlbumDisplayItem(index, callback.getItem(index));
    }

    /**
     * Replaces the item at index after its content changed, keeping pendingCount consistent with
     * the swap.
     */
    final void putSlot(int index) {
        MediaItem itemTag = callback.getItem(index);
        AlbumDisplayItem[] data = slots;
        int i = index % data.length;
        AlbumDisplayItem oldSlot = data[i];
        AlbumDisplayItem slot = new AlbumDisplayItem(index, itemTag);
        data[i] = slot;
        boolean visible = isVisible(index);
        if (listener != null && visible) {
            listener.onSlotReplaced(index, oldSlot, slot);
        }
        if (oldSlot != null) {
            if (visible) {
                // The replaced item's unfinished visible load no longer counts toward
                // pendingCount.
                if (oldSlot.isLoading()) {
                    pendingCount--;
                }
            }
            oldSlot.recycle();
        }
        if (visible) {
            // The first pending visible load cancels the off-screen loads. For example, going from
            // 0 to 1 pending calls deactivateSlots before the increment.
            if (pendingCount == 0) {
                deactivateSlots();
            }
            pendingCount++;
            slot.startLoad();
        } else {
            // An off-screen replacement starts loading only when no visible load is pending.
            if (pendingCount == 0) {
                slot.startLoad();
            }
        }
    }

    public void resume() {
        active = true;
        // Rebuilds items for the active range kept from before the pause, then restarts the
        // visible loads.
        for (int i = activeStart, n = activeEnd; i < n; ++i) {
            allocateSlot(i);
        }
        refreshLoadingCount();
    }

    @Override
    public void onContentChanged(int position) {
        // Changes outside the active range, or while paused, are ignored because no item exists
        // for them.
        if (position >= activeStart && position < activeEnd && active) {
            putSlot(position);
        }
    }

    public void setSlotSize(int slotWidth, int slotHeight) {
        this.slotWidth = slotWidth;
        this.slotHeight = slotHeight;
    }

    public void setListener(SlidingWindowListener listener) {
        this.listener = listener;
    }

    public void setSelection(Overlay selectionManager) {
        selection = selectionManager;
    }

    public void pause() {
        active = false;
        // Recycles every active item and drops cached thumbnails. The range bounds are kept for
        // resume.
        for (int i = activeStart, n = activeEnd; i < n; ++i) {
            freeSlot(i);
        }
        bitmapCache.clear();
    }

    @Override
    public void onSizeChanged(int size) {
        // The listener hears only real size changes, not a repeated value.
        if (itemCount != size) {
            itemCount = size;
            if (listener != null) {
                listener.onSlotChanged(itemCount);
            }
        }
    }

    public void setRange(int start, int end) {
        // Preconditions: a non-inverted range, no wider than the ring, within the item count.
        Utils.assertTrueWithMessage(start <= end && end - start <= slots.length && end <= itemCount, String.format("%s, %s, %s", start, end, slots.length));
        AlbumDisplayItem[] data = slots;
        visibleStart = start;
        visibleEnd = end;
        // An empty visible range leaves the active range and pending loads as they were.
        if (start == end) {
            return;
        }
        int slotCount = data.length;
        // Centres the ring on the visible middle and clamps it into the item list. With 64
        // entries, 200 items and visible 100..110, the start is 105 - 32 = 73 and the end is
        // min(137, 200) = 137. With 30 items the start clamps to 0 and the end is 30.
        int position = Utils.clampInt((start + end) / 2 - slotCount / 2, 0, Math.max(0, itemCount - slotCount));
        int length = Math.min(slotCount + position, itemCount);
        updateRange(position, length);
        if (active) {
            refreshLoadingCount();
        }
    }

    public Slot getSlot(int index) {
        // Only visible indices may be fetched. Other requests throw instead of returning an entry
        // that may belong to another index.
        if (!isVisible(index)) {
            throw new IllegalArgumentException(String.format("invalid slot: %s outsides (%s, %s)", index, visibleStart, visibleEnd));
        }
        Utils.assertTrue(isVisible(index));
        return slots[index % slots.length];
    }

    public boolean isVisible(int index) {
        return index >= visibleStart && index < visibleEnd;
    }

    /**
     * One row: it shows text labels at once and loads a thumbnail either through the path cache or
     * straight from the item.
     */
    class AlbumDisplayItem extends MediaSlot implements DataCache.Job<Bitmap>, FutureListener<Bitmap> {
        private final int slotIndex;
        private final int childCount;

        private BackgroundTask<Bitmap> future;

        private Texture slotInfo;
        private StringTexture titleText;
        private StringTexture subtitle;
        private StringTexture sizeText;

        public AlbumDisplayItem(int index, MediaItem item) {
            super(item);
            // A null item counts as one.
            childCount = (item == null ? 1 : item.getMediaCount());
            slotIndex = index;
            setPlaceholder(placeholder);
            loadLabels(placeholder);
        }
        
        // Formats a byte count with one (truncated) decimal digit and a B/K/M/G/T unit
        private String formatSize(long size){
        String formatedSize = "";
        if(size < 1024){
          formatedSize =size+"B" ;
        }else if(size < 1024*1024){
          // The digit after the point is cut, not rounded. 2047 bytes gives 1.9990234375, which
          // becomes "1.9K". Sizes of 1024^5 bytes or more match no branch and return the initial
          // value.
          String num = String.valueOf(size/1024.0);
          String hz = num.substring(0,num.indexOf(".")+2)+"K";
          formatedSize =hz ;
        }else if(size < 1024*1024*1024){
          String num = String.valueOf(size/1024.0/1024);
          String hz = num.substring(0,num.indexOf(".")+2)+"M";
          formatedSize =hz ;
        }else if(size < 1024*1024*1024*1024l){
          String num = String.valueOf(size/1024.0/1024/1024);
          String hz = num.substring(0,num.indexOf(".")+2)+"G";
          formatedSize =hz ;
        }else if(size < 1024l*1024*1024*1024*1024){
          String num = String.valueOf(size/1024.0/1024/1024/1024);
          String hz = num.substring(0,num.indexOf(".")+2)+"T";
          formatedSize =hz ;
        }
        return formatedSize ;
    }

        /**
         * Builds the text textures: a name label for every item, plus, for non-directories, an
         * optional detail line and a size line.
         */
        private void loadLabels(Texture labels) { 
            slotInfo = labels; 

            StringTexture title;
            setSize(slotWidth, slotHeight);
            if (item != null) {
                String type = item.getBitmapKey();
                if (type != null) {
					// Directories get a localized label as their subtitle and no size text.
					if (type.equals("dir")) {
						title = StringTexture.create(
										app.getContext().getString(R.string.msview_file_dir), null, 16,
										0xFF6A6A6A, 60, false);
						 subtitle = title;
					}else{
	                        // Detail key 3, if present, becomes the subtitle, 200 px wide.
	                        Object artist = item.getDetails().getDetail(3);
							if (artist != null) {
								title = StringTexture.create(artist.toString(), null, 16,
										0xFF6A6A6A, 200, false);
								 subtitle = title;
							}
	                        
	                        // The size label formats the item's getDateInMs value as a byte count,
	                        // 80 px wide.
	                        title = StringTexture.create(formatSize(item.getDateInMs()), null, 16,
	                                0xFF6A6A6A, 80, false);
	                        sizeText = title;
	                        
					}
                   
                }
                String name = item.getFilePath();
                if (name != null) {
                    // The file path is drawn larger and darker, limited to slotWidth - 60 px.
                    title = StringTexture.create(name.toString(), null, 24,
                            0xFF2B2B2B, slotWidth - 60, false);
                    titleText = title;
                }
            }
        }

        private boolean isImage(String type) {
            return (type == null ? false : type.startsWith("image"));
        }

        private boolean isAudio(String type) {
            return (type == null ? false : type.startsWith("audio"));
        }

        private boolean isVideo(String type) {
            return (type == null ? false : type.startsWith("video"));
        }

        /**
         * Runs after the handler message from onFutureDone. It clears future first so a later
         * onCancelLoad has nothing to cancel.
         */
        final void finishLoad() {
            BackgroundTask<Bitmap> task = future;
            future = null;
            Bitmap result = task.getResult();
            boolean loadingCancelled = task.isCancelled();
            if (cacheSize > 0) {
                // A null result from an uncancelled load is cached too, so onStartLoad will reuse
                // it instead of retrying. A cancelled load with no bitmap is not cached and will
                // load again.
                if (result != null || !loadingCancelled) {
                    MediaPath identity = item.getPath();
                    bitmapCache.put(identity, result);
                }
            }
            setBitmap(result, loadingCancelled);
        }

        @Override
        public Bitmap run(DataCache.JobContext jc) {
            // Runs on the thread pool when caching is on, shrinking the image by cacheSize before
            // it is cached.
            Bitmap bmp = item.requestImage(1).run(jc);
            if (bmp != null) {
                bmp = BitmapUtils.resizeBitmap(bmp, cacheSize, true);
            }
            return bmp;
        }

        @Override
        public void onStartLoad() { 
            if (cacheSize > 0) {
                MediaPath identity = item.getPath();
                // A cache hit sets the bitmap at once and submits no task. Misses run this item's
                // run method as the job.
                if (bitmapCache.contains(identity)) {
                    setBitmap(bitmapCache.get(identity), false);
                } else {
                    future = fetcher.submit(this, this);
                }
            } else {
                // With caching off, the item's own request is submitted unresized and nothing is
                // stored.
                future = fetcher.submit(item.requestImage(1), this);
            }
        }

        @Override
        protected void onBitmapLoaded(Bitmap bmp) {
            // A finished visible load lowers pendingCount, and the last one starts the off-screen
            // loads.
            boolean visible = isVisible(slotIndex);
            if (visible) {
                --pendingCount;
                if (pendingCount == 0) {
                    activateSlots();
                }
            }
            // A null bitmap leaves the placeholder in place and sends no content notice.
            if (bmp != null) {
                BitmapTexture bitmapTexture = new BitmapTexture(bmp);
                bitmapTexture.setOpaque(true);
                setTexture(bitmapTexture);
                if (listener != null && visible) {
                    listener.onContentChanged();
                }
            }
        }

        @Override
        public void onFutureDone(BackgroundTask<Bitmap> task) {
            // Called on the worker side, it only posts this item to the handler.
            handler.sendMessage(handler.obtainMessage(0, this));
        }

        // Draws the row: selection highlight, divider, type icon, size, details and name
         @Override
        public boolean renderItem(GLCanvas canvas, int pass) {
            boolean wantsAnimation = false;
            if (pass == 0) {
                if (item == null) {
                    return false;
                }

                // setSelection must be called before drawing, because selection is dereferenced
                // without a null check. Selected rows are filled orange.
                if (selection.getSelected() != null) {
                    if (selection.getSelected().isSelected(item.getPath())) {
                        canvas.fillRect(-slotWidth / 2.0F, -slotHeight / 2.0F, slotWidth, slotHeight, 0xFFF2991B);
                    }
                }
                // A 1 px divider along the row's lower edge. Coordinates are centred on the row.
                canvas.fillRect(-slotWidth / 2.0F, slotHeight / 2.0F, slotWidth, 1, 0xFFBEBEBE);

                // Icon box 40x40 placed 7 px from the left and 3 px from the top.
                int ix = -slotWidth / 2 + 7;
                int iy = -slotHeight / 2 + 3;
                int w = 40;
                int h = 40;
                String type = item.getBitmapKey();
                if (type != null) {
                    if (type.equals("dir")) {
                        dirIcon.draw(canvas, ix, iy, w, h);
                    } else {
                        if (isImage(type)) {
                            photoIcon.draw(canvas, ix, iy, w, h);
                        } else if (isAudio(type)) {
                            musicIcon.draw(canvas, ix, iy, w, h);
                        } else if (isVideo(type)) {
                            videoIcon.draw(canvas, ix, iy, w, h);
                        } else {
                            fileIcon.draw(canvas, ix, iy, w, h);
                        }
                         // Size text goes 80 px in from the right edge, for non-directories only.
                         int cx = slotWidth / 2 - 80;
                            int cy = -slotHeight / 2 + 40;
                    if (sizeText != null) {
                         sizeText.draw(canvas, cx, cy);
                    }
                       
                    }
                }

                 // Details line sits to the right of the icon (7 + 40 + 10 = 57) and below the
                 // title, which is drawn 10 px from the top.
                 int cx = -slotWidth / 2 + 57;
                 int cy = -slotHeight / 2 + 40;
                if (subtitle != null) {
                    subtitle.draw(canvas, cx, cy);
                }
                
                 cx = -slotWidth / 2 + 57;
                 cy = -slotHeight / 2 + 10;
                if (titleText != null) {
                    titleText.draw(canvas, cx, cy);
                }
                // More frames are requested only when this row's index equals pressedSlot.
                wantsAnimation = pressedSlot == slotIndex? true : false;
            }
            return wantsAnimation;
        }

        @Override
        public void onCancelLoad() {
            // Nothing is cancelled when no task is in flight, for example after a cache hit or
            // once finishLoad has run.
            if (future != null) {
                future.cancel();
            }
        }

        @Override
        public String toString() {

            return String.format("AlbumDisplayItem[%s]", slotIndex);
        }

    }

}
