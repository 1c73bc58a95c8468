package com.lenovo.ms.player.photo;

import android.graphics.Bitmap;

/**
 * Decoded bitmaps by list index; the last few stay, older ones only until collected.
 */
class ImageCache {
    private final ReferenceCache<Integer, Bitmap> cache;

    ImageCache(int capacity) {
        cache = new ReferenceCache<Integer, Bitmap>(capacity);
    }

    Bitmap getBitmap(int index) {
        Bitmap bitmap = cache.get(index);
        return bitmap == null || bitmap.isRecycled() ? null : bitmap;
    }

    void put(int index, Bitmap bitmap) {
        cache.put(index, bitmap);
    }

    void clear() {
        cache.clear();
    }
}
