package com.android.gallery3d.data;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Puts each visited item's path into the section of its type (getBitmapKey, the mime type);
 * items without one go to the untitled list.
 */
class SectionCollector implements MediaSet.ItemVisitor {
    final GroupedMediaSet owner;
    private final ArrayList<MediaPath> emptyList;
    private final TreeMap<String, ArrayList<MediaPath>> grouped;

    SectionCollector(GroupedMediaSet owner, ArrayList<MediaPath> emptyList,
            TreeMap<String, ArrayList<MediaPath>> grouped) {
        this.owner = owner;
        this.emptyList = emptyList;
        this.grouped = grouped;
    }

    @Override
    public void collect(int index, MediaItem item) {
        String key = item.getBitmapKey();
        if (key == null || key.length() == 0) {
            emptyList.add(item.getPath());
            return;
        }
        ArrayList<MediaPath> section = grouped.get(key);
        if (section == null) {
            section = new ArrayList<MediaPath>();
            grouped.put(key, section);
        }
        section.add(item.getPath());
    }
}
