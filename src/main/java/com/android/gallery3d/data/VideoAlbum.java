package com.android.gallery3d.data;

import android.database.Cursor;
import android.net.Uri;

import com.android.gallery3d.app.GalleryServices;

/**
 * The videos of one bucket of a videos table, newest first: "/local/video/<bucketId>" (the media
 * store's) and "/remote/video/<deviceId>/<bucketId>" (the table the sync engine fills for that
 * device). Bucket 0 stands for all the videos.
 */
public class VideoAlbum extends BucketAlbum {
    VideoAlbum(MediaPath path, GalleryServices app, Uri videosUri, long bucketId, boolean remote) {
        super(path, app, videosUri, bucketId == 0 ? null : "bucket_id = ?",
                bucketId == 0 ? null : new String[]{String.valueOf(bucketId)}, remote);
    }

    @Override
    protected String[] getItemProjection() {
        return remote ? VideoItem.REMOTE_PROJECTION : VideoItem.PROJECTION;
    }

    @Override
    protected MediaPath getItemRoot() {
        return remote ? VideoItem.REMOTE_ITEM_PATH : VideoItem.LOCAL_ITEM_PATH;
    }

    @Override
    protected LocalMediaItem newItem(MediaPath itemPath, Cursor cursor) {
        return new VideoItem(itemPath, app, cursor, remote);
    }
}
