package com.android.gallery3d.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;

/**
 * A line of text drawn into a bitmap, cut with an ellipsis at maxWidth pixels.
 */
public class StringTexture extends ImageData {
    private final String text;
    private final TextPaint paint;
    private final Paint.FontMetricsInt metrics;

    private StringTexture(String text, TextPaint paint) {
        this.text = text;
        this.paint = paint;
        metrics = paint.getFontMetricsInt();
        width = Math.max(1, (int) Math.ceil(paint.measureText(text)));
        height = Math.max(1, metrics.bottom - metrics.top);
    }

    /**
     * With bold, the text is drawn with a fake-bold stroke; a null typeface takes the default.
     */
    public static StringTexture create(String text, Typeface typeface, float size, int color,
            float maxWidth, boolean bold) {
        TextPaint paint = new TextPaint();
        paint.setAntiAlias(true);
        paint.setTextSize(size);
        paint.setColor(color);
        if (typeface != null)
            paint.setTypeface(typeface);
        paint.setFakeBoldText(bold);
        if (text == null)
            text = "";
        if (maxWidth > 0)
            text = TextUtils.ellipsize(text, paint, maxWidth, TextUtils.TruncateAt.END).toString();
        return new StringTexture(text, paint);
    }

    public String getText() {
        return text;
    }

    @Override
    protected Bitmap onGetBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(text, 0, -metrics.top, paint);
        return bitmap;
    }
}
