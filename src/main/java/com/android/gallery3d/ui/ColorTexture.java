package com.android.gallery3d.ui;

import android.graphics.Bitmap;

/**
 * A plain colour of a given size, drawn as a filled rectangle (a placeholder until an image
 * arrives).
 */
public class ColorTexture extends Texture {
    private final int color;

    public ColorTexture(int color) {
        this.color = color;
        width = 1;
        height = 1;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    protected Bitmap getBitmap() {
        return null;
    }

    @Override
    public void draw(GLCanvas canvas, int x, int y, int w, int h) {
        canvas.fillRect(x, y, w, h, color);
    }
}
