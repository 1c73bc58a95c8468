/*
 * Orders album set entries by name, and breaks ties between equal names by comparing ids, so
 * entries that share a name still sort in a fixed order.
 */
package com.android.gallery3d.data;

import com.android.gallery3d.util.Utils;

import java.util.Comparator;

class AlbumEntryComparator implements Comparator<AlbumSet.Entry> {
    final AlbumSet owner;

    AlbumEntryComparator(AlbumSet owner) {
        this.owner = owner;
    }

    @Override
    public int compare(AlbumSet.Entry entry1, AlbumSet.Entry entry2) {
        int result = entry1.name.compareTo(entry2.name);
        if (result != 0) return result;
        // For example, two entries both named Holiday with ids 7 and 3 sort with id 3 first.
        return Utils.compareLongs(entry1.id, entry2.id);
    }
}
