package com.android.gallery3d.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * An image of the app's drawable resources.
 */
public class Icon extends ImageData {
    private final Context context;
    private final int resId;

    public Icon(Context context, int resId) {
        this.context = context;
        this.resId = resId;
    }

    @Override
    protected Bitmap onGetBitmap() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeResource(context.getResources(), resId, options);
    }
}
