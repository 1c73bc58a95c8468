package com.android.gallery3d.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {
    /**
     * Scales the bitmap down so that its longer side is at most size; smaller bitmaps are
     * returned as they are. With recycle, the source is recycled when a copy was made.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int size, boolean recycle) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float scale = Math.min((float) size / w, (float) size / h);
        if (scale >= 1.0f) return bitmap;
        return scale(bitmap, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)),
                0, 0, scale, recycle);
    }

    /**
     * Scales the bitmap so that its shorter side is size and crops the center square.
     */
    public static Bitmap extractThumbnail(Bitmap bitmap, int size, boolean recycle) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w == size && h == size) return bitmap;
        float scale = (float) size / Math.min(w, h);
        return scale(bitmap, size, size, (size - w * scale) / 2f, (size - h * scale) / 2f, scale,
                recycle);
    }

    public static byte[] compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream os = new ByteArrayOutputStream(65536);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        return os.toByteArray();
    }

    private static Bitmap scale(Bitmap bitmap, int width, int height, float dx, float dy,
            float scale, boolean recycle) {
        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap target = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(target);
        canvas.translate(dx, dy);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        if (recycle) bitmap.recycle();
        return target;
    }
}
