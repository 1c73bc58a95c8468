package com.lenovo.ms.player.photo;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * An image of the media store, with the columns MediaStoreImageList reads.
 */
public class LocalImage extends BaseImage {
    final long id;
    final String dataPath;
    final String mimeType;
    private final long dateTaken;
    final String title;
    private final int rotation;
    final int size;
    final String displayName;
    final String bucketDisplayName;

    LocalImage(ImageList list, ContentResolver cr, long id, int position, Uri uri, String dataPath,
               String mimeType, long dateTaken, String title, int rotation, int size,
               String displayName, String bucketDisplayName) {
        super(list, cr, position, uri);
        this.id = id;
        this.dataPath = dataPath;
        this.mimeType = mimeType;
        this.dateTaken = dateTaken;
        this.title = title;
        this.rotation = rotation;
        this.size = size;
        this.displayName = displayName;
        this.bucketDisplayName = bucketDisplayName;
    }

    @Override
    public long getDateTaken() {
        return dateTaken;
    }

    @Override
    public int getRotation() {
        return rotation;
    }
}
