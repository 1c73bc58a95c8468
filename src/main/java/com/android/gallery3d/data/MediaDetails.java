package com.android.gallery3d.data;

import java.util.TreeMap;

/**
 * Numbered details of a media object: 1 title, 3 artist, 7 orientation, 8 duration, 200 path.
 */
public class MediaDetails {
    private final TreeMap<Integer, Object> details = new TreeMap<Integer, Object>();

    public void addDetail(int index, Object value) {
        details.put(index, value);
    }

    public Object getDetail(int index) {
        return details.get(index);
    }

    public static void setFilePath(MediaDetails details, String path) {
        details.addDetail(200, path);
    }
}
