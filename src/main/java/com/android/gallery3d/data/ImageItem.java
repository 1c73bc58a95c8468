package com.android.gallery3d.data;

import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.net.Uri;

import com.android.gallery3d.util.DataCache;

/**
 * A photo read from a row of an images table (the media store's or a remote device's). Its
 * thumbnail and full image come from the jobs the subclass makes.
 */
public abstract class ImageItem extends LocalMediaItem {
    public int mediaId;
    public String title;
    public long dateTakenMs;
    public long dateAddedMs;
    public long dateModifiedMs;
    public String dataPath;
    public int bucketId;
    public long sizeBytes;
    public String description;

    public ImageItem(MediaPath path, long version) {
        super(path, version);
    }

    /** Type 1 (screen nail), 2 (micro thumbnail) or 3. */
    public abstract DataCache.Job<Bitmap> createThumbnailJob(int type);

    public abstract DataCache.Job<BitmapRegionDecoder> createRegionDecodeJob();

    /** The image as a file of this device, or null while there is none. */
    public abstract Uri getLocalUri();

    public abstract int getRotation();

    @Override
    public DataCache.Job<Bitmap> requestImage(int type) {
        return createThumbnailJob(type);
    }

    @Override
    public DataCache.Job<BitmapRegionDecoder> requestLargeImage() {
        return createRegionDecodeJob();
    }

    @Override
    public String getName() {
        return title;
    }

    /** The pages show and download this as the item's size. */
    @Override
    public long getDateInMs() {
        return sizeBytes;
    }

    /** The time the photo was taken: the clustering sets order items by it. */
    @Override
    public long getVersion() {
        return dateTakenMs;
    }

    @Override
    public String getFilePath() {
        return dataPath;
    }

    @Override
    public void getLocation(double[] latLngs) {
        latLngs[0] = latitude;
        latLngs[1] = longitude;
    }
}
