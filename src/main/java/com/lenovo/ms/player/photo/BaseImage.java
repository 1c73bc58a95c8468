package com.lenovo.ms.player.photo;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.InputStream;

/**
 * An image read through the ContentResolver from its Uri.
 */
public class BaseImage extends MediaImage {
    static final int THUMBNAIL_SIZE = 96;

    final ImageList list;
    final ContentResolver contentResolver;
    final int position;

    BaseImage(ImageList list, ContentResolver cr, int position, Uri uri) {
        super(uri);
        this.list = list;
        this.contentResolver = cr;
        this.position = position;
    }

    @Override
    public Bitmap getThumbnail() {
        return decodeBitmap(THUMBNAIL_SIZE, THUMBNAIL_SIZE, false, false);
    }

    /**
     * Decodes the image scaled down by a power of two until it is no larger than maxWidth x
     * maxHeight; a size of 0 or less means no limit. Returns null when the stream can't be read.
     */
    @Override
    public Bitmap decodeBitmap(int maxWidth, int maxHeight, boolean fullColor, boolean allowCancel) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (maxWidth > 0 && maxHeight > 0) {
            options.inJustDecodeBounds = true;
            decode(options);
            int sample = 1;
            while ((options.outWidth + sample - 1) / sample > maxWidth
                    || (options.outHeight + sample - 1) / sample > maxHeight) {
                sample *= 2;
            }
            options.inSampleSize = sample;
            options.inJustDecodeBounds = false;
        }
        options.inPreferredConfig = fullColor ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        if (!allowCancel) {
            return decode(options);
        }
        // a decode that takes over 6 seconds is cancelled
        DecodeCancelThread watchdog = new DecodeCancelThread("DecodeWatchdog", options);
        watchdog.setDaemon(true);
        watchdog.start();
        try {
            return decode(options);
        } finally {
            watchdog.interrupt();
        }
    }

    private Bitmap decode(BitmapFactory.Options options) {
        if (!DecodeManager.getInstance().canThreadDecode(Thread.currentThread())) {
            return null;
        }
        InputStream in = null;
        try {
            in = contentResolver.openInputStream(mediaUri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            Log.e("BaseImage", "cannot decode " + mediaUri, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public long getDateTaken() {
        return 0L;
    }

    /**
     * The whole image (limited to 1024 px a side) when full is true, else its thumbnail.
     */
    @Override
    public Bitmap getBitmap(boolean full) {
        return full ? decodeBitmap(1024, 1024, true, true) : getThumbnail();
    }

    @Override
    public int getRotation() {
        return 0;
    }

    @Override
    public ImageList getList() {
        return list;
    }
}
