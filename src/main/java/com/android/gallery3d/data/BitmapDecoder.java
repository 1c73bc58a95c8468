package com.android.gallery3d.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.util.Log;

import com.android.gallery3d.util.DataCache;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * Decoding that stops when the job is cancelled.
 */
class BitmapDecoder {
    /** Decodes the file at path, sampled down so that its shorter side stays near size. */
    static Bitmap decodeThumbnail(DataCache.JobContext jc, String path, BitmapFactory.Options options, int size) {
        if (path == null)
            return null;
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (jc.isCancelled() || options.outWidth <= 0 || options.outHeight <= 0)
            return null;
        int shorter = Math.min(options.outWidth, options.outHeight);
        options.inSampleSize = Math.max(1, Integer.highestOneBit(shorter / size));
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    static Bitmap decode(DataCache.JobContext jc, byte[] data, int offset, int length,
            BitmapFactory.Options options) {
        if (jc.isCancelled())
            return null;
        return BitmapFactory.decodeByteArray(data, offset, length, options);
    }

    static Bitmap decode(DataCache.JobContext jc, byte[] data, BitmapFactory.Options options) {
        return decode(jc, data, 0, data.length, options);
    }

    /** Decodes the open file, sampled down so that its shorter side stays near size. */
    static Bitmap decodeFile(DataCache.JobContext jc, FileDescriptor fd, BitmapFactory.Options options, int size) {
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fd, null, options);
        if (jc.isCancelled() || options.outWidth <= 0 || options.outHeight <= 0)
            return null;
        int shorter = Math.min(options.outWidth, options.outHeight);
        options.inSampleSize = Math.max(1, Integer.highestOneBit(shorter / size));
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFileDescriptor(fd, null, options);
    }

    /** A region decoder of the open file, or null when it cannot be read or the job was cancelled. */
    static BitmapRegionDecoder decodeRegion(DataCache.JobContext jc, FileDescriptor fd, boolean shareable) {
        if (jc.isCancelled())
            return null;
        try {
            return BitmapRegionDecoder.newInstance(fd, shareable);
        } catch (IOException e) {
            Log.w("BitmapDecoder", "cannot decode region", e);
            return null;
        }
    }
}
