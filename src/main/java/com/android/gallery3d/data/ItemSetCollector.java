/*
 * Visitor that adds each visited item's path to a set supplied by the caller; duplicate paths
 * collapse and the index is ignored.
 */
package com.android.gallery3d.data;

import java.util.HashSet;

class ItemSetCollector implements MediaSet.ItemVisitor {

    final ItemSetOwner owner;
    final HashSet<MediaPath> set;

    ItemSetCollector(ItemSetOwner owner, HashSet<MediaPath> set) {
        this.owner = owner;
        this.set = set;
    }

    @Override
    public void collect(int i, MediaItem mediaItem) {
        set.add(mediaItem.getPath());
    }
}
