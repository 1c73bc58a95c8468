/*
 * Visitor that, for each index in 0 to count-1, builds a ClusterItem holding the item's path, its
 * version as the timestamp, and its latitude and longitude. It stores the item at the same index
 * of the caller's output array.
 */
package com.android.gallery3d.data;

class ItemInfoCollector implements MediaSet.ItemVisitor {
    final LocationClusterSet root;
    final int count;
    final double values[];
    final ClusterItem outputInfos[];

    ItemInfoCollector(LocationClusterSet root, int count, double values[],
	    ClusterItem outputInfos[]) {
	this.root = root;
	this.count = count;
	this.values = values;
	this.outputInfos = outputInfos;
    }

    @Override
    public void collect(int index, MediaItem mediaItem) {
	if (index >= 0 && index < count) {
	    ClusterItem item = new ClusterItem();
	    item.path = mediaItem.getPath();
	    item.timestamp = mediaItem.getVersion();
	    // values is a scratch buffer shared by all visits and needs at least two slots, so the
	    // coordinates are copied out at once.
	    mediaItem.getLocation(values);
	    item.latitude = values[0];
	    item.longitude = values[1];
	    outputInfos[index] = item;
	}
    }
}
