package com.android.gallery3d.data;

import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * A set of media items and/or sub sets. reload() brings it up to date (on a background thread)
 * and returns the data version.
 */
public abstract class MediaSet extends MediaObject {
    public static interface ItemVisitor {
        public void collect(int index, MediaItem item);
    }

    private final WeakHashMap<Refreshable, Object> listeners = new WeakHashMap<Refreshable, Object>();

    public MediaSet(MediaPath path, long version) {
        super(path, version);
    }

    public int getMediaItemCount() {
        return 0;
    }

    public ArrayList<MediaItem> getMediaItems(int start, int count) {
        return new ArrayList<MediaItem>();
    }

    public int getSubMediaSetCount() {
        return 0;
    }

    public MediaSet getSubMediaSet(int index) {
        throw new IndexOutOfBoundsException();
    }

    /** The items of this set and of all its sub sets. */
    public int getTotalItemCount() {
        int total = getMediaItemCount();
        for (int i = 0, n = getSubMediaSetCount(); i < n; i++)
            total += getSubMediaSet(i).getTotalItemCount();
        return total;
    }

    /** Brings the set up to date and returns its data version. */
    public long reload() {
        return getDataVersion();
    }

    public void addContentListener(Refreshable listener) {
        synchronized (listeners) {
            listeners.put(listener, null);
        }
    }

    public void removeContentListener(Refreshable listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /** Tells the listeners to refresh, for example when the content source changed. */
    public void notifyContentChanged() {
        Refreshable[] all;
        synchronized (listeners) {
            all = listeners.keySet().toArray(new Refreshable[0]);
        }
        for (Refreshable listener : all)
            listener.refresh();
    }

    /** Calls the visitor for every item, those of the sub sets included, in order. */
    public int enumerateItems(ItemVisitor visitor) {
        return enumerateItems(visitor, 0);
    }

    private int enumerateItems(ItemVisitor visitor, int start) {
        int count = 0;
        int total = getMediaItemCount();
        int batch = 500;
        for (int i = 0; i < total; i += batch) {
            ArrayList<MediaItem> items = getMediaItems(i, Math.min(batch, total - i));
            for (MediaItem item : items)
                visitor.collect(start + count++, item);
        }
        for (int i = 0, n = getSubMediaSetCount(); i < n; i++)
            count += getSubMediaSet(i).enumerateItems(visitor, start + count);
        return count;
    }
}
