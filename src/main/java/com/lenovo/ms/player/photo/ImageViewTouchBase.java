package com.lenovo.ms.player.photo;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Shows one RotateBitmap fitted into the view, with zoom, pan and a horizontal paging offset.
 */
public class ImageViewTouchBase extends ImageView {
    private RotateBitmap bitmap;
    private float scale = 1.0F;
    private float panX;
    private float panY;
    private float offsetX;
    ImageCache imageCache;

    public ImageViewTouchBase(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setImageCache(ImageCache cache) {
        imageCache = cache;
    }

    public void setDisplayable(BitmapDisplayable displayable, boolean animate) {
        setImageRotateBitmapResetBase(displayable.bitmap, true);
    }

    /**
     * Shows the bitmap; resetSupp also drops the zoom and pan of the previous one.
     */
    public void setImageRotateBitmapResetBase(RotateBitmap rotateBitmap, boolean resetSupp) {
        bitmap = rotateBitmap;
        if (resetSupp) {
            scale = 1.0F;
            panX = 0.0F;
            panY = 0.0F;
        }
        setImageBitmap(rotateBitmap == null ? null : rotateBitmap.getBitmap());
        updateMatrix();
    }

    RotateBitmap getRotateBitmap() {
        return bitmap;
    }

    public float getScale() {
        return scale;
    }

    public void zoomTo(float newScale) {
        zoomToPoint(newScale, getWidth() / 2.0F, getHeight() / 2.0F);
    }

    /**
     * Zooms keeping the point (x, y) of the view in place.
     */
    public void zoomToPoint(float newScale, float x, float y) {
        float ratio = newScale / scale;
        float cx = getWidth() / 2.0F;
        float cy = getHeight() / 2.0F;
        panX = (panX - (x - cx)) * ratio + (x - cx);
        panY = (panY - (y - cy)) * ratio + (y - cy);
        scale = newScale;
        if (scale <= 1.0F) {
            panX = 0.0F;
            panY = 0.0F;
        }
        updateMatrix();
    }

    public void panBy(float dx, float dy) {
        panX += dx;
        panY += dy;
        updateMatrix();
    }

    public void setHorizontalOffset(float offset) {
        offsetX = offset;
        updateMatrix();
    }

    public void clear() {
        bitmap = null;
        scale = 1.0F;
        panX = 0.0F;
        panY = 0.0F;
        offsetX = 0.0F;
        setImageDrawable(null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateMatrix();
    }

    private void updateMatrix() {
        if (bitmap == null || bitmap.getBitmap() == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        Matrix m = new Matrix();
        m.postTranslate(-bitmap.getBitmap().getWidth() / 2.0F, -bitmap.getBitmap().getHeight() / 2.0F);
        m.postRotate(bitmap.getRotation());
        float fit = Math.min(Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight()), 3.0F);
        m.postScale(fit * scale, fit * scale);
        m.postTranslate(getWidth() / 2.0F + panX + offsetX, getHeight() / 2.0F + panY);
        setImageMatrix(m);
    }
}
