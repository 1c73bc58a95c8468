/*
 * Orders artist entries by name and breaks ties between equal names with the numeric artist id, so
 * every pair of distinct ids gets a fixed order.
 */
package com.android.gallery3d.data;

import com.android.gallery3d.util.Utils;

import java.util.Comparator;

class ArtistNameComparator implements Comparator<LocalArtistSet2.ArtistEntry> {
    final LocalArtistSet2 artistSet;

    ArtistNameComparator(LocalArtistSet2 artistSet) {
        this.artistSet = artistSet;
    }

    @Override
    public int compare(LocalArtistSet2.ArtistEntry entry1, LocalArtistSet2.ArtistEntry entry2) {
        // String.compareTo is case-sensitive and compares char values, so "Zed" sorts before
        // "abba".
        int result = entry1.artistName.compareTo(entry2.artistName);
        if (result == 0)
            result = Utils.compareLongs(entry1.artistId, entry2.artistId);
        return result;
    }
}
