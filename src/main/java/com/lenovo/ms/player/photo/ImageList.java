package com.lenovo.ms.player.photo;

import android.net.Uri;

import java.util.HashMap;

/**
 * An ordered list of images.
 */
public interface ImageList {

    public abstract int getCount();

    public abstract boolean isEmpty();

    public abstract ImageItem getImageAt(int i);

    public abstract ImageItem getImageForUri(Uri uri);

    public abstract int getImageIndex(ImageItem image);

    /**
     * Bucket id to bucket display name of every image in the list.
     */
    public abstract HashMap<String, String> getBucketIds();

    public abstract void close();
}
