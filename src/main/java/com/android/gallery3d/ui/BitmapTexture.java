package com.android.gallery3d.ui;

import android.graphics.Bitmap;

public class BitmapTexture extends Texture {
    private Bitmap bitmap;
    private boolean opaque;

    public BitmapTexture(Bitmap bitmap) {
        this.bitmap = bitmap;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setOpaque(boolean opaque) {
        this.opaque = opaque;
    }

    public boolean isOpaque() {
        return opaque;
    }
}
