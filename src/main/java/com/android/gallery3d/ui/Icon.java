package com.android.gallery3d.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * An image of the app's drawable resources.
 */
public class Icon extends ImageData {
    private final Context context;
    private final int resId;
    private boolean fallback;

    public Icon(Context context, int resId) {
        this.context = context;
        this.resId = resId;
    }

    /** Marks the icon as standing in for an image that did not load. */
    public void setFallback(boolean fallback) {
        this.fallback = fallback;
    }

    public boolean isFallback() {
        return fallback;
    }

    @Override
    protected Bitmap onGetBitmap() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }
}
