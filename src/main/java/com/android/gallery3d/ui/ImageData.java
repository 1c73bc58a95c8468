package com.android.gallery3d.ui;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A texture whose bitmap is made on demand (decoded or drawn) and kept until release().
 */
public abstract class ImageData extends Texture {
    private static final Set<ImageData> live =
            Collections.newSetFromMap(new WeakHashMap<ImageData, Boolean>());
    private Bitmap bitmap;

    protected ImageData() {
        synchronized (live) {
            live.add(this);
        }
    }

    protected abstract Bitmap onGetBitmap();

    @Override
    protected synchronized Bitmap getBitmap() {
        if (bitmap == null)
            bitmap = onGetBitmap();
        return bitmap;
    }

    /** Frees the bitmaps of every image; they are made again when next needed. */
    public static void release() {
        ImageData[] all;
        synchronized (live) {
            // A sized array would keep a null slot for an image collected while copying.
            all = live.toArray(new ImageData[0]);
        }
        for (ImageData data : all) {
            synchronized (data) {
                data.bitmap = null;
            }
        }
    }
}
