package com.android.gallery3d.ui;

import android.graphics.Bitmap;
import android.os.Message;

import com.android.gallery3d.app.GalleryHost;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.util.BackgroundTask;
import com.android.gallery3d.util.DataCache;
import com.android.gallery3d.util.FutureListener;
import com.android.gallery3d.util.Utils;

/**
 * The entries of a grid of sets (SlotGridView) for the cache window around the active range:
 * each entry is the set's name as a header and a slot per cover item, whose images load in the
 * background while the window is resumed. Entry i lives in data[i % data.length].
 */
public class SlotSlidingWindow implements SlotData.Listener {

    public interface Listener {
        /** The set count changed to count. */
        public void onIndexChanged(int count);

        public void onEntryReplaced(int index, SlotGridView.SlotEntry oldEntry,
                SlotGridView.SlotEntry newEntry);

        /** A cover image arrived. */
        public void onChanged();
    }

    private final SlotGridView.SlotEntry[] data;
    private final SlotData.Source source;
    private final DataCache loader;
    private final ThreadSafeHandler handler;
    private int coverWidth;
    private int coverHeight;
    private int slotWidth;
    private int size;
    private int activeStart;
    private int activeEnd;
    private int cacheStart;
    private int cacheEnd;
    private boolean active;
    private Overlay model;
    private Listener listener;

    /** A cover is spacingX wide and leaves spacingY of the slot height for the header. */
    public SlotSlidingWindow(GalleryHost host, int slotWidth, int slotHeight, int spacingX,
            int spacingY, Overlay model, SlotData.Source source, int cacheSize) {
        this(host, slotWidth, spacingX, Math.max(1, slotHeight - spacingY), model, source,
                cacheSize);
    }

    public SlotSlidingWindow(GalleryHost host, int slotWidth, int coverWidth, int coverHeight,
            Overlay model, SlotData.Source source, int cacheSize) {
        this.slotWidth = slotWidth;
        this.coverWidth = coverWidth;
        this.coverHeight = coverHeight;
        this.model = model;
        this.source = source;
        data = new SlotGridView.SlotEntry[cacheSize];
        loader = host.getThreadPool();
        handler = new ThreadSafeHandler(host.getRootView()) {
            @Override
            public void handleMessage(Message message) {
                ((CoverSlot) message.obj).finishLoad();
            }
        };
        source.setDataListener(this);
        size = source.getSize();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setModel(Overlay model) {
        this.model = model;
    }

    public int size() {
        return size;
    }

    /** The cover size of the entries made from now on. */
    public void setSlotSize(int width, int height) {
        coverWidth = width;
        coverHeight = height;
    }

    /** The width of the slots, which the header text may take. */
    public void layout(int width, int height) {
        slotWidth = width;
    }

    /** The entry of index, which must be in the active range. */
    public SlotGridView.SlotEntry get(int index) {
        Utils.assertTrueWithMessage(index >= activeStart && index < activeEnd,
                String.format("%s not in (%s, %s)", index, activeStart, activeEnd));
        return data[index % data.length];
    }

    /** Sets the shown range [start, end) and centres the cache window on it. */
    public void setActiveWindow(int start, int end) {
        Utils.assertTrueWithMessage(start <= end && end - start <= data.length && end <= size,
                String.format("%s, %s, %s", start, end, data.length));
        activeStart = start;
        activeEnd = end;
        source.setActiveRange(start, end);
        if (start == end) return;
        int length = data.length;
        int newStart = Utils.clampInt((start + end) / 2 - length / 2, 0, Math.max(0, size - length));
        int newEnd = Math.min(newStart + length, size);
        if (newStart == cacheStart && newEnd == cacheEnd) return;
        if (newStart >= cacheEnd || cacheStart >= newEnd) {
            for (int i = cacheStart; i < cacheEnd; i++) freeEntry(i);
        } else {
            for (int i = cacheStart; i < newStart; i++) freeEntry(i);
            for (int i = newEnd; i < cacheEnd; i++) freeEntry(i);
        }
        for (int i = newStart; i < newEnd; i++) {
            if (i < cacheStart || i >= cacheEnd || data[i % length] == null) {
                data[i % length] = newEntry(i);
            }
        }
        cacheStart = newStart;
        cacheEnd = newEnd;
    }

    public void pause() {
        active = false;
        for (int i = cacheStart; i < cacheEnd; i++) {
            SlotGridView.SlotEntry entry = data[i % data.length];
            if (entry == null) continue;
            for (Slot slot : entry.entries) ((CoverSlot) slot).cancelLoad();
        }
    }

    public void resume() {
        active = true;
        for (int i = cacheStart; i < cacheEnd; i++) startLoads(data[i % data.length]);
    }

    @Override
    public void onSizeChanged(int size) {
        if (this.size == size) return;
        this.size = size;
        if (listener != null) listener.onIndexChanged(size);
    }

    @Override
    public void onItemReady(int index) {
        if (index < cacheStart || index >= cacheEnd) return;
        SlotGridView.SlotEntry old = data[index % data.length];
        SlotGridView.SlotEntry entry = newEntry(index);
        data[index % data.length] = entry;
        if (listener != null && index >= activeStart && index < activeEnd) {
            listener.onEntryReplaced(index, old, entry);
        }
        recycle(old);
    }

    private SlotGridView.SlotEntry newEntry(int index) {
        MediaSet set = source.getMediaSet(index);
        MediaItem[] items = source.getItems(index);
        SlotGridView.SlotEntry entry = new SlotGridView.SlotEntry();
        entry.version = set == null ? -1 : set.getDataVersion();
        entry.headerItem = new HeaderSlot(set == null ? "" : set.getName());
        entry.entries = new Slot[items.length];
        // The first item is drawn last, on top of the others.
        for (int i = 0; i < items.length; i++) {
            entry.entries[items.length - 1 - i] = new CoverSlot(items[i]);
        }
        if (active) startLoads(entry);
        return entry;
    }

    private void startLoads(SlotGridView.SlotEntry entry) {
        if (entry == null) return;
        for (Slot slot : entry.entries) ((CoverSlot) slot).startLoad();
    }

    private void freeEntry(int index) {
        recycle(data[index % data.length]);
        data[index % data.length] = null;
    }

    private void recycle(SlotGridView.SlotEntry entry) {
        if (entry == null) return;
        for (Slot slot : entry.entries) ((CoverSlot) slot).recycle();
    }

    /** The set's name, drawn centred. */
    private class HeaderSlot extends Slot {
        private final StringTexture title;

        HeaderSlot(String name) {
            title = StringTexture.create(name, null, 20, 0xFF2B2B2B, slotWidth - coverWidth, false);
        }

        @Override
        public boolean render(GLCanvas canvas, int pass) {
            title.draw(canvas, -title.getWidth() / 2, -title.getHeight() / 2);
            return false;
        }

        @Override
        public int getSlotHeight() {
            return title.getHeight();
        }
    }

    /** One cover image of a set, marked when its item is selected. */
    private class CoverSlot extends MediaSlot implements FutureListener<Bitmap> {
        private BackgroundTask<Bitmap> task;

        CoverSlot(MediaItem item) {
            super(item);
            setSize(coverWidth, coverHeight);
        }

        @Override
        protected void onStartLoad() {
            task = loader.submit(item.requestImage(1), this);
        }

        @Override
        protected void onCancelLoad() {
            if (task != null) task.cancel();
        }

        @Override
        public void onFutureDone(BackgroundTask<Bitmap> future) {
            handler.sendMessage(handler.obtainMessage(0, this));
        }

        void finishLoad() {
            BackgroundTask<Bitmap> done = task;
            task = null;
            if (done != null) setBitmap(done.getResult(), done.isCancelled());
        }

        @Override
        protected void onBitmapLoaded(Bitmap bitmap) {
            if (bitmap == null) return;
            setTexture(new BitmapTexture(bitmap));
            if (listener != null) listener.onChanged();
        }

        @Override
        protected boolean renderItem(GLCanvas canvas, int pass) {
            if (item != null && model != null && model.getSelected() != null
                    && model.getSelected().isSelected(item.getPath())) {
                canvas.fillRect(-width / 2f, -height / 2f, width, height, 0x80F2991B);
            }
            return false;
        }
    }
}
