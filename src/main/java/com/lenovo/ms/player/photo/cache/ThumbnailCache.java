package com.lenovo.ms.player.photo.cache;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Encoded thumbnails by image Uri and version; the least recently used go first.
 */
public class ThumbnailCache {
    public static class Entry {
        public final byte[] data;
        public final int offset;

        Entry(byte[] data, int offset) {
            this.data = data;
            this.offset = offset;
        }
    }

    private final Map<String, Entry> entries;

    public ThumbnailCache(final int capacity) {
        entries = new LinkedHashMap<String, Entry>(16, 0.75F, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Entry> eldest) {
                return size() > capacity;
            }
        };
    }

    private static String key(Uri uri, long version) {
        return uri + "#" + version;
    }

    public synchronized Entry lookup(Uri uri, long version) {
        return entries.get(key(uri, version));
    }

    public synchronized void store(Uri uri, long version, byte[] data) {
        entries.put(key(uri, version), new Entry(data, 0));
    }
}
