package com.lenovo.ms.show.photo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Bitmap helpers of the picker.
 */
class BitmapUtils {

    /**
     * Scales the source to cover targetWidth x targetHeight and crops the centre. A smaller
     * source is only enlarged when scaleUp is set; recycle frees the source when a new bitmap was
     * made.
     */
    static Bitmap transform(Matrix matrix, Bitmap source, int targetWidth, int targetHeight,
                            boolean scaleUp, boolean recycle) {
        float scale = Math.max((float) targetWidth / source.getWidth(), (float) targetHeight / source.getHeight());
        if (scale > 1.0F && !scaleUp) {
            scale = 1.0F;
        }
        Bitmap result = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Matrix m = matrix != null ? matrix : new Matrix();
        m.reset();
        m.setScale(scale, scale);
        m.postTranslate((targetWidth - source.getWidth() * scale) / 2.0F, (targetHeight - source.getHeight() * scale) / 2.0F);
        new Canvas(result).drawBitmap(source, m, new Paint(Paint.FILTER_BITMAP_FLAG));
        if (recycle && result != source) {
            source.recycle();
        }
        return result;
    }
}
