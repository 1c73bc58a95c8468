package com.android.gallery3d.data;

import android.graphics.Bitmap;

import com.android.gallery3d.app.GalleryServices;
import com.android.gallery3d.util.BitmapUtils;
import com.android.gallery3d.util.DataCache;

/**
 * A job that decodes an item's image (decodeBitmap) and scales it down to the target size.
 */
abstract class CachedImageRequest implements DataCache.Job<Bitmap> {
    protected final GalleryServices app;
    private final MediaPath path;
    private final int type;
    private final int targetSize;

    CachedImageRequest(GalleryServices app, MediaPath path, int type, int targetSize) {
        this.app = app;
        this.path = path;
        this.type = type;
        this.targetSize = targetSize;
    }

    @Override
    public Bitmap run(DataCache.JobContext jc) {
        Bitmap bitmap = decodeBitmap(jc, type);
        if (jc.isCancelled() || bitmap == null)
            return null;
        return BitmapUtils.resizeBitmap(bitmap, targetSize, true);
    }

    public abstract Bitmap decodeBitmap(DataCache.JobContext jc, int type);
}
