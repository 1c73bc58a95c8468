package com.android.gallery3d.ui;

import android.graphics.RectF;

import javax.microedition.khronos.opengles.GL11;

/**
 * What views draw with. Coordinates are pixels with the origin at the top left of the view being
 * drawn; GL11Canvas puts it on the GL surface.
 */
public abstract class GLCanvas {
    public static final int SAVE_FLAG_ALPHA = 2;
    public static final int SAVE_FLAG_MATRIX = 4;
    public static final int SAVE_FLAG_ALL = 0xffffffff;

    /** Saves the alpha and/or the matrix (see the flags) until the matching restore(). */
    public abstract void save(int saveFlags);

    public abstract void restore();

    public abstract void translate(float x, float y, float z);

    public abstract void rotate(float angle, float x, float y, float z);

    /** Multiplies the current matrix by a 4x4 column-major matrix of m starting at offset. */
    public abstract void multiplyMatrix(float[] m, int offset);

    /** Clears the whole surface. */
    public abstract void clearBuffer();

    public abstract void setAlpha(float alpha);

    public abstract float getAlpha();

    public abstract void multiplyAlpha(float alpha);

    public abstract void fillRect(float x, float y, float width, float height, int color);

    public abstract void drawTexture(Texture texture, int x, int y, int width, int height);

    /** Draws the part source (in texture pixels) of the texture into target. */
    public abstract void drawTexture(Texture texture, RectF source, RectF target);

    /** Puts the texture's current bitmap on the GL side now. */
    public abstract void uploadTexture(Texture texture);

    /** Frees a texture name of a texture that is no longer used. */
    public abstract void deleteTexture(int textureId);

    /** Frees a GL buffer object name (see NinePatchMesh). */
    public abstract void deleteBuffer(int bufferId);

    /**
     * Draws indexCount indices of a triangle strip whose vertices (xyBuffer) and texture
     * coordinates (uvBuffer) are in GL buffer objects, at x, y.
     */
    public abstract void drawMesh(Texture texture, int x, int y, int xyBuffer, int uvBuffer,
            int indexBuffer, int indexCount);

    public abstract GL11 getGL();

    /** The time of the frame being drawn, in uptime milliseconds. */
    public abstract long getCurrentTime();
}
