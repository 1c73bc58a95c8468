/*
 * Static helpers that query a ContentResolver without failing on unsupported providers and that
 * scale, crop and resize bitmaps. createThumbnail feeds cropToFit, which delegates to
 * cropWithMatrix. scaleDownToLimit delegates to scaleBitmap, and hasExternalVolume builds on
 * safeQuery. Some methods recycle their input bitmap, so callers must not reuse an input once a
 * different bitmap comes back.
 */
package com.lenovo.ms.show.video.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

public class VideoUtils {

    @SuppressWarnings("unused")
    private VideoUtils() {
    }

    /**
     * Returns null when resolver is null or the provider throws UnsupportedOperationException, and
     * other exceptions propagate.
     */
    public static Cursor safeQuery(ContentResolver resolver, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String orderBy) {
        Cursor cursor = null;
        try {
            cursor = resolver == null ? null : resolver.query(uri, projection, selection,
                    selectionArgs, orderBy);
        } catch (UnsupportedOperationException ex) {
            // Ignore this exception.
        }
        return cursor;
    }

    public static Bitmap createThumbnail(Bitmap source) {
        // A non-null source always becomes a 200x200 bitmap, and the source is recycled when a new
        // bitmap is produced.
        return source == null ? null : cropToFit(source, 200, 200);
    }

    /**
     * The size is rounded, so a 100x50 bitmap at 0.5 gives 50x25. If rounding leaves the size
     * unchanged, the same bitmap is returned and is not recycled, even when recycle is true.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float factor, boolean recycle) {
        int w = Math.round(bitmap.getWidth() * factor);
        int h = Math.round(bitmap.getHeight() * factor);
        if (w == bitmap.getWidth() && h == bitmap.getHeight()) {
            return bitmap;
        }
        // Drawing goes through a scaled canvas, and the config falls back to ARGB_8888 when the
        // source reports none.
        Bitmap scale = Bitmap.createBitmap(w, h, getConfigOrDefault(bitmap));
        Canvas canvas = new Canvas(scale);
        canvas.scale(factor, factor);
        canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        if (recycle) {
            bitmap.recycle();
        }
        return scale;
    }

    public static Bitmap cropToFit(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            throw new IllegalArgumentException();
        }
        Matrix matrix = new Matrix();
        float scaleX = bitmap.getWidth() < bitmap.getHeight() ? (float) width / bitmap.getWidth()
                : (float) height / bitmap.getHeight();
        matrix.setScale(scaleX, scaleX);
        Bitmap newBitmap = VideoUtils.cropWithMatrix(matrix, bitmap, width, height, true);
        if (newBitmap != null) {
            // The input is recycled whenever cropWithMatrix returns a different bitmap.
            if (!newBitmap.equals(bitmap)) {
                bitmap.recycle();
            }
        }
        return newBitmap;
    }

    public static Bitmap scaleDownToLimit(Bitmap bitmap, boolean recycle) {
        if (bitmap == null) {
            return null;
        }
        // This caps both sides at 640. For example, 1280x720 gives min(0.5, 0.889) = 0.5, which
        // becomes 640x360. Bitmaps already within 640 on both sides come back unchanged.
        float scale = Math.min(640f / bitmap.getWidth(), 640f / bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        return VideoUtils.scaleBitmap(bitmap, scale, recycle);
    }

    /**
     * There are two paths. When scaleUp is set or the bitmap covers the target, it is scaled to
     * cover and then centre-cropped. Otherwise the smaller bitmap is centred unscaled on a new
     * ARGB_8888 bitmap.
     */
    public static Bitmap cropWithMatrix(Matrix matrix, Bitmap bitmap, int width, int height,
            boolean scaleUp) {
        if (bitmap == null) {
            throw new IllegalArgumentException();
        }
        Bitmap newBitmap = null;
        int deltaX = bitmap.getWidth() - width;
        int deltaY = bitmap.getHeight() - height;
        if (scaleUp || deltaX >= 0 && deltaY >= 0) {
            float bitmapRatio = (float) bitmap.getWidth() / bitmap.getHeight();
            float viewRatio = (float) width / height;
            // The scale is chosen so the result covers the target. For example, 400x300 into
            // 200x200 has ratio 1.33 > 1, so scale = 200/300 ≈ 0.667 and the result is about
            // 267x200. Then deltaX = 67 trims 33 pixels from the left.
            float scale = bitmapRatio > viewRatio ? (float) height / bitmap.getHeight()
                    : (float) width / bitmap.getWidth();
            Bitmap source = bitmap;
            // Only rescale when the factor is outside [0.9, 1.0]
            if (scale < 0.9F || scale > 1F) {
                matrix.setScale(scale, scale);
                source = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                        matrix, true);
            }
            deltaX = Math.max(0, source.getWidth() - width);
            deltaY = Math.max(0, source.getHeight() - height);
            newBitmap = Bitmap.createBitmap(source, deltaX / 2, deltaY / 2, width, height);
            // createBitmap may return its source when the crop spans all of it, which is why
            // recycling checks both the input and the result.
            if (!source.equals(bitmap) && !source.equals(newBitmap)) {
                source.recycle();
            }
            return newBitmap;
        }
        newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        // Negative deltas, meaning the bitmap is smaller on that axis, clamp to 0 so the source
        // rectangle starts at the edge.
        final int deltaXHalf = Math.max(0, deltaX / 2);
        final int deltaYHalf = Math.max(0, deltaY / 2);
        final Rect src = new Rect(deltaXHalf, deltaYHalf, deltaXHalf
                + Math.min(width, bitmap.getWidth()), deltaYHalf
                + Math.min(height, bitmap.getHeight()));
        // The destination is centred. For example, 100x100 into 200x200 gives src (0,0,100,100)
        // and dst (50,50,150,150).
        final int dstX = (width - src.width()) / 2;
        final int dstY = (height - src.height()) / 2;
        final Rect dst = new Rect(dstX, dstY, width - dstX, height - dstY);
        canvas.drawBitmap(bitmap, src, dst, null);
        return newBitmap;
    }

    /**
     * quiet
     * 
     * @param ms ms
     */
    public static void sleepQuietly(long ms) {
        // An interrupt ends the sleep early, and it is logged rather than rethrown.
        try {
            Thread.sleep(ms);
        } catch (Exception e) {
            Log.e("VideoUtils", e.getMessage(), e);
        }
    }

    /**
     * Returns true only when the media scanner query returns exactly one row whose volume is
     * "external". A null cursor, zero rows or several rows give false.
     */
    public static boolean hasExternalVolume(ContentResolver resolver) {
        Cursor cc = null;
        try {
            cc = VideoUtils.safeQuery(resolver, MediaStore.getMediaScannerUri(),
                    new String[] {
                        "volume"
                    }, null, null, null);
            if (cc == null) {
                return false;
            }
            if (cc.getCount() != 1) {
                /* 大于 1个 或 小于1，都会false */
                return false;
            }

            cc.moveToFirst();
            String volumeName = cc.getString(0);
            if ("external".equals(volumeName)) {
                return true;
            }
        } finally {
            if (cc != null) {
                cc.close();
            }
        }
        return false;
    }

    private static Bitmap.Config getConfigOrDefault(Bitmap bitmap) {
        return bitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : bitmap.getConfig();
    }

    /**
     * 按指定大小缩放Bitmap
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }
        int oldWidth = bitmap.getWidth();
        int oldHeight = bitmap.getHeight();
        Matrix mat = new Matrix();
        float scaleX = (float) width / oldWidth;
        float scaleY = (float) height / oldHeight;
        mat.postScale(scaleX, scaleY);
        Bitmap dstbmp = Bitmap.createBitmap(bitmap, 0, 0, oldWidth, oldHeight, mat, true);
        return dstbmp;
    }
}
