package com.lenovo.ms.player.photo;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The images of a given list of Uris, in that order.
 */
public class UriImageList implements ImageList {
    private final ArrayList<BaseImage> images = new ArrayList<BaseImage>();

    public UriImageList(Context context, ContentResolver cr, ArrayList<Parcelable> uris) {
        for (Parcelable uri : uris) {
            images.add(new BaseImage(this, cr, images.size(), (Uri) uri));
        }
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isEmpty() {
        return images.isEmpty();
    }

    @Override
    public ImageItem getImageAt(int i) {
        return i >= 0 && i < images.size() ? images.get(i) : null;
    }

    @Override
    public ImageItem getImageForUri(Uri uri) {
        for (BaseImage image : images) {
            if (image.getUri().equals(uri)) {
                return image;
            }
        }
        return null;
    }

    /**
     * An item of another list is found by its Uri; -1 when it is not in this one.
     */
    @Override
    public int getImageIndex(ImageItem image) {
        ImageItem own = image == null ? null : getImageForUri(image.getUri());
        return own == null ? -1 : ((BaseImage) own).position;
    }

    @Override
    public HashMap<String, String> getBucketIds() {
        return new HashMap<String, String>();
    }

    @Override
    public void close() {
    }
}
