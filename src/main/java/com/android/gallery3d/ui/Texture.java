package com.android.gallery3d.ui;

import android.graphics.Bitmap;

/**
 * An image that can be drawn on a GLCanvas. GL11Canvas uploads getBitmap() once per GL context.
 */
public abstract class Texture {
    int id;
    GLCanvas canvas;
    int textureWidth;
    int textureHeight;
    protected int width = -1;
    protected int height = -1;

    /** The bitmap to upload, or null while there is none. */
    protected abstract Bitmap getBitmap();

    /** Called once the bitmap of getBitmap() is on the GL side. */
    protected void onUploaded(Bitmap bitmap) {
    }

    public int getWidth() {
        if (width == -1)
            measure();
        return width;
    }

    public int getHeight() {
        if (height == -1)
            measure();
        return height;
    }

    private void measure() {
        Bitmap bitmap = getBitmap();
        width = bitmap == null ? 0 : bitmap.getWidth();
        height = bitmap == null ? 0 : bitmap.getHeight();
    }

    /** The nine-patch divisions of the image, or null when it is not a nine-patch. */
    NinePatchChunk getChunk() {
        Bitmap bitmap = getBitmap();
        byte[] data = bitmap == null ? null : bitmap.getNinePatchChunk();
        return data == null ? null : NinePatchChunk.deserialize(data);
    }

    public void draw(GLCanvas canvas, int x, int y, int w, int h) {
        canvas.drawTexture(this, x, y, w, h);
    }

    public void draw(GLCanvas canvas, int x, int y) {
        draw(canvas, x, y, getWidth(), getHeight());
    }

    /** Drops the GL copy; it is uploaded again when next drawn. */
    public void recycle() {
        if (canvas != null && id > 0)
            canvas.deleteTexture(id);
        id = 0;
        canvas = null;
    }
}
