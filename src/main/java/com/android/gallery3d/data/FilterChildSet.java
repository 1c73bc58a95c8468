package com.android.gallery3d.data;

import java.util.ArrayList;

/**
 * "/filter/mediatype/<type>/<set>": the items of a set whose media type has a bit of type
 * (2 images, 8 audio), in the set's order. It follows the set's version.
 */
class FilterChildSet extends MediaSet {
    private final MediaSet base;
    private final int mediaType;
    private long baseVersion = -1;
    private ArrayList<MediaItem> items = new ArrayList<MediaItem>();

    FilterChildSet(MediaPath path, DataManager dataManager, MediaSet base, int mediaType) {
        super(path, nextVersionNumber());
        this.base = base;
        this.mediaType = mediaType;
    }

    @Override
    public String getName() {
        return base.getName();
    }

    @Override
    public long reload() {
        base.reload();
        return getDataVersion();
    }

    @Override
    public synchronized long getDataVersion() {
        long version = base.getDataVersion();
        if (version != baseVersion) {
            baseVersion = version;
            dataVersion = nextVersionNumber();
            final ArrayList<MediaItem> kept = new ArrayList<MediaItem>();
            base.enumerateItems(new ItemVisitor() {
                @Override
                public void collect(int index, MediaItem item) {
                    if ((item.getMediaType() & mediaType) != 0)
                        kept.add(item);
                }
            });
            items = kept;
        }
        return dataVersion;
    }

    @Override
    public synchronized int getMediaItemCount() {
        return items.size();
    }

    @Override
    public synchronized ArrayList<MediaItem> getMediaItems(int start, int count) {
        int end = Math.min(items.size(), start + count);
        return new ArrayList<MediaItem>(items.subList(Math.min(start, end), end));
    }
}
