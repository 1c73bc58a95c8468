package com.android.gallery3d.ui;

import android.graphics.Bitmap;

/**
 * A texture whose content is loaded and uploaded when asked (updateContent), not when drawn.
 * While a frame uploads tiles, GLRootView draws one more frame.
 */
public abstract class CachedTile extends Texture {
    private static int uploadsThisFrame;
    private boolean contentValid;
    private Bitmap loaded;

    protected abstract Bitmap loadBitmap();

    protected abstract void recycleBitmap(Bitmap bitmap);

    public static void beginFrame() {
        uploadsThisFrame = 0;
    }

    public static boolean hasPendingWork() {
        return uploadsThisFrame > 0;
    }

    public boolean isContentValid(GLCanvas canvas) {
        return contentValid && this.canvas == canvas;
    }

    public void updateContent(GLCanvas canvas) {
        loaded = loadBitmap();
        if (loaded == null)
            return;
        width = loaded.getWidth();
        height = loaded.getHeight();
        super.recycle();
        canvas.uploadTexture(this);
        recycleBitmap(loaded);
        loaded = null;
        contentValid = true;
        uploadsThisFrame++;
    }

    public void invalidateContent() {
        contentValid = false;
    }

    @Override
    protected Bitmap getBitmap() {
        return loaded;
    }

    @Override
    public void recycle() {
        super.recycle();
        contentValid = false;
    }
}
