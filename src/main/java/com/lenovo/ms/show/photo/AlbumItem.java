package com.lenovo.ms.show.photo;

import android.graphics.Bitmap;

import com.lenovo.ms.player.photo.ImageList;
import com.lenovo.ms.player.photo.ImageManager;

/**
 * One album of the picker: a bucket of images with its title and preview.
 */
class AlbumItem {
    private final int type;
    private final String bucketId;
    final String title;
    private final ImageList imageList;
    private Bitmap thumbBitmap;

    AlbumItem(int type, String bucketId, String title, ImageList imageList) {
        this.type = type;
        this.bucketId = bucketId;
        this.title = title;
        this.imageList = imageList;
    }

    String getBucketId() {
        return bucketId;
    }

    /**
     * The album of all images needs no bucket filter.
     */
    boolean needsBucketId() {
        return !ImageManager.ALL_BUCKET_ID.equals(bucketId);
    }

    Bitmap getThumbnail() {
        return thumbBitmap;
    }

    void setThumbBitmap(Bitmap bitmap) {
        thumbBitmap = bitmap;
    }

    ImageList getImageList() {
        return imageList;
    }
}
