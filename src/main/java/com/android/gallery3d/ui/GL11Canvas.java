package com.android.gallery3d.ui;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLU;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * The GL ES 1.1 canvas of a GLRootView. Every shape is the unit square scaled into place.
 */
public class GL11Canvas extends GLCanvas {
    private final GL11 gl;
    private final FloatBuffer unitSquare;
    private final float[] alphaStack = new float[64];
    private final int[] flagStack = new int[64];
    private int depth;
    private float alpha = 1f;
    private long animationTime;
    private final ArrayList<Integer> unusedTextures = new ArrayList<Integer>();
    private final ArrayList<Integer> unusedBuffers = new ArrayList<Integer>();

    public GL11Canvas(GL11 gl) {
        this.gl = gl;
        float[] square = {0, 0, 1, 0, 0, 1, 1, 1};
        unitSquare = ByteBuffer.allocateDirect(square.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        unitSquare.put(square).position(0);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, unitSquare);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, unitSquare);
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
    }

    public void setSize(int width, int height) {
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        GLU.gluOrtho2D(gl, 0, width, 0, height);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        // y grows downwards, as in views
        gl.glTranslatef(0, height, 0);
        gl.glScalef(1, -1, 1);
    }

    /** Clears the surface and frees the textures dropped since the last frame. */
    public void prepareFrame() {
        synchronized (unusedTextures) {
            for (int id : unusedTextures)
                gl.glDeleteTextures(1, new int[]{id}, 0);
            unusedTextures.clear();
        }
        synchronized (unusedBuffers) {
            for (int id : unusedBuffers)
                gl.glDeleteBuffers(1, new int[]{id}, 0);
            unusedBuffers.clear();
        }
        gl.glClearColor(0, 0, 0, 1);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        alpha = 1f;
        depth = 0;
    }

    public void setAnimationTime(long time) {
        animationTime = time;
    }

    @Override
    public long getCurrentTime() {
        return animationTime;
    }

    @Override
    public GL11 getGL() {
        return gl;
    }

    @Override
    public void save(int saveFlags) {
        alphaStack[depth] = alpha;
        flagStack[depth++] = saveFlags;
        if ((saveFlags & SAVE_FLAG_MATRIX) != 0)
            gl.glPushMatrix();
    }

    @Override
    public void restore() {
        int flags = flagStack[--depth];
        if ((flags & SAVE_FLAG_ALPHA) != 0)
            alpha = alphaStack[depth];
        if ((flags & SAVE_FLAG_MATRIX) != 0)
            gl.glPopMatrix();
    }

    @Override
    public void translate(float x, float y, float z) {
        gl.glTranslatef(x, y, z);
    }

    @Override
    public void rotate(float angle, float x, float y, float z) {
        gl.glRotatef(angle, x, y, z);
    }

    @Override
    public void multiplyMatrix(float[] m, int offset) {
        gl.glMultMatrixf(m, offset);
    }

    @Override
    public void clearBuffer() {
        gl.glClearColor(0, 0, 0, 1);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    }

    @Override
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    @Override
    public float getAlpha() {
        return alpha;
    }

    @Override
    public void multiplyAlpha(float alpha) {
        this.alpha *= alpha;
    }

    private void drawUnitSquare(float x, float y, float width, float height) {
        gl.glPushMatrix();
        gl.glTranslatef(x, y, 0);
        gl.glScalef(width, height, 1);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glPopMatrix();
    }

    @Override
    public void fillRect(float x, float y, float width, float height, int color) {
        float a = alpha * (color >>> 24) / 255f;
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glColor4f(a * ((color >> 16) & 0xff) / 255f, a * ((color >> 8) & 0xff) / 255f,
                a * (color & 0xff) / 255f, a);
        drawUnitSquare(x, y, width, height);
    }

    @Override
    public void drawTexture(Texture texture, int x, int y, int width, int height) {
        if (width <= 0 || height <= 0 || !bind(texture))
            return;
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glColor4f(alpha, alpha, alpha, alpha);
        gl.glMatrixMode(GL10.GL_TEXTURE);
        gl.glLoadIdentity();
        gl.glScalef((float) texture.getWidth() / texture.textureWidth,
                (float) texture.getHeight() / texture.textureHeight, 1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        drawUnitSquare(x, y, width, height);
    }

    @Override
    public void drawTexture(Texture texture, RectF source, RectF target) {
        if (target.width() <= 0 || target.height() <= 0 || !bind(texture))
            return;
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glColor4f(alpha, alpha, alpha, alpha);
        gl.glMatrixMode(GL10.GL_TEXTURE);
        gl.glLoadIdentity();
        gl.glTranslatef(source.left / texture.textureWidth, source.top / texture.textureHeight, 0);
        gl.glScalef(source.width() / texture.textureWidth, source.height() / texture.textureHeight, 1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        drawUnitSquare(target.left, target.top, target.width(), target.height());
    }

    /** Uploads the texture's bitmap the first time (into a power-of-two texture). */
    private boolean bind(Texture texture) {
        if (texture.id > 0 && texture.canvas == this) {
            gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id);
            return true;
        }
        Bitmap bitmap = texture.getBitmap();
        if (bitmap == null)
            return false;
        int[] ids = new int[1];
        gl.glGenTextures(1, ids, 0);
        texture.id = ids[0];
        texture.canvas = this;
        texture.textureWidth = Integer.highestOneBit(Math.max(1, bitmap.getWidth() - 1) << 1);
        texture.textureHeight = Integer.highestOneBit(Math.max(1, bitmap.getHeight() - 1) << 1);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, texture.textureWidth,
                texture.textureHeight, 0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, null);
        GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, bitmap);
        texture.onUploaded(bitmap);
        return true;
    }

    @Override
    public void uploadTexture(Texture texture) {
        bind(texture);
    }

    @Override
    public void deleteTexture(int textureId) {
        synchronized (unusedTextures) {
            unusedTextures.add(textureId);
        }
    }

    @Override
    public void deleteBuffer(int bufferId) {
        synchronized (unusedBuffers) {
            unusedBuffers.add(bufferId);
        }
    }

    @Override
    public void drawMesh(Texture texture, int x, int y, int xyBuffer, int uvBuffer,
            int indexBuffer, int indexCount) {
        if (!bind(texture))
            return;
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glColor4f(alpha, alpha, alpha, alpha);
        gl.glMatrixMode(GL10.GL_TEXTURE);
        gl.glLoadIdentity();
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, xyBuffer);
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, 0);
        gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, uvBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, 0);
        gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
        gl.glPushMatrix();
        gl.glTranslatef(x, y, 0);
        gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, indexCount, GL10.GL_UNSIGNED_BYTE, 0);
        gl.glPopMatrix();
        gl.glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
        gl.glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
        // back to the unit square the other shapes use
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, unitSquare);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, unitSquare);
    }
}
