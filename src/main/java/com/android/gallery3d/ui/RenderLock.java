package com.android.gallery3d.ui;

import com.android.gallery3d.app.AbstractGalleryActivity;
import com.android.gallery3d.app.GalleryHost;

import java.util.HashMap;

/**
 * The slot positions of one gallery activity, kept by item key so that a page can place its slots
 * where they were last drawn. The origin is the top left corner of the page's content.
 */
public class RenderLock {
    private final HashMap<Long, Offset> offsets = new HashMap<Long, Offset>();
    private int originX;
    private int originY;

    public static RenderLock from(GalleryHost host) {
        return ((AbstractGalleryActivity) host).getRenderLock();
    }

    public Offset get(long key) {
        return offsets.get(key);
    }

    public void put(long key, Offset offset) {
        offsets.put(key, offset);
    }

    public void clear() {
        offsets.clear();
    }

    public void setOrigin(int x, int y) {
        originX = x;
        originY = y;
    }

    /** A slot position: place, depth, tilt angle and scale. */
    public static class Offset {
        public float x;
        public float y;
        public float z;
        public float angle;
        public float scale = 1.0F;

        public Offset() {
        }

        public Offset(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        public void set(float x, float y, float z, float angle, float scale) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.angle = angle;
            this.scale = scale;
        }

        public void copyFrom(Offset other) {
            set(other.x, other.y, other.z, other.angle, other.scale);
        }
    }
}
