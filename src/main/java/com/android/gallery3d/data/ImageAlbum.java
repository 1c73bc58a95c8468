package com.android.gallery3d.data;

import android.database.Cursor;
import android.net.Uri;

import com.android.gallery3d.app.GalleryServices;

/**
 * The photos of one bucket of an images table, newest first: RemoteImages for a remote device's
 * table, LocalImages for the media store's.
 */
public class ImageAlbum extends BucketAlbum {
    private String name;

    ImageAlbum(MediaPath path, GalleryServices app, Uri imagesUri, long bucketId, boolean remote) {
        super(path, app, imagesUri, "bucket_id = ?", new String[]{String.valueOf(bucketId)}, remote);
    }

    @Override
    protected void onTableChanged() {
        Cursor cursor = query(new String[]{"bucket_display_name"});
        if (cursor != null) {
            try {
                if (cursor.moveToFirst())
                    name = cursor.getString(0);
            } finally {
                cursor.close();
            }
        }
    }

    @Override
    public String getName() {
        getDataVersion();
        return name;
    }

    @Override
    protected String[] getItemProjection() {
        return RemoteImage.PROJECTION;
    }

    @Override
    protected MediaPath getItemRoot() {
        return remote ? RemoteImage.ITEM_PATH : LocalImage.ITEM_PATH;
    }

    @Override
    protected LocalMediaItem newItem(MediaPath itemPath, Cursor cursor) {
        return remote ? new RemoteImage(itemPath, app, cursor) : new LocalImage(itemPath, app, cursor);
    }
}
