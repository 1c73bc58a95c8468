package com.android.gallery3d.ui;

import android.graphics.Bitmap;

import com.android.gallery3d.data.MediaItem;

/**
 * A slot showing one media item whose image is loaded in the background: startLoad asks the
 * subclass to load (onStartLoad) unless it is loading or loaded, the subclass hands the result to
 * setBitmap, and cancelLoad stops a running load. A load cancelled with no bitmap may start again.
 * A recycled slot ignores a load that finishes later. The slot draws its texture (or the
 * placeholder) in the square of its height at its left edge (the whole cell of a square slot),
 * then renderItem.
 */
public abstract class MediaSlot extends Slot {
    private static final int STATE_IDLE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_LOADED = 2;
    private static final int STATE_RECYCLED = 3;

    protected final MediaItem item;
    protected int width;
    protected int height;
    private Texture placeholder;
    private Texture texture;
    private int state = STATE_IDLE;

    public MediaSlot(MediaItem item) {
        this.item = item;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public int getSlotHeight() {
        return height;
    }

    public void setPlaceholder(Texture placeholder) {
        this.placeholder = placeholder;
    }

    public void setTexture(Texture texture) {
        this.texture = texture;
    }

    public void startLoad() {
        if (item == null || state != STATE_IDLE) return;
        state = STATE_LOADING;
        onStartLoad();
    }

    public void cancelLoad() {
        if (state != STATE_LOADING) return;
        onCancelLoad();
    }

    public boolean isLoading() {
        return state == STATE_LOADING;
    }

    /** The result of the load; a cancelled load with no bitmap leaves the slot to load again. */
    public void setBitmap(Bitmap bitmap, boolean cancelled) {
        if (state == STATE_RECYCLED) return;
        if (cancelled && bitmap == null) {
            state = STATE_IDLE;
            return;
        }
        state = STATE_LOADED;
        onBitmapLoaded(bitmap);
    }

    /** Stops the load and frees the texture; the slot is not used again. */
    public void recycle() {
        cancelLoad();
        state = STATE_RECYCLED;
        if (texture != null) texture.recycle();
        texture = null;
    }

    protected abstract void onStartLoad();

    protected void onCancelLoad() {
    }

    protected abstract void onBitmapLoaded(Bitmap bitmap);

    /** Draws the item's own parts for the pass; true asks for another frame. */
    protected boolean renderItem(GLCanvas canvas, int pass) {
        return false;
    }

    @Override
    public boolean render(GLCanvas canvas, int pass) {
        Texture t = texture != null ? texture : placeholder;
        int side = Math.min(width, height);
        if (pass == 0 && t != null && side > 0)
            t.draw(canvas, -width / 2, -side / 2, side, side);
        return renderItem(canvas, pass);
    }
}
