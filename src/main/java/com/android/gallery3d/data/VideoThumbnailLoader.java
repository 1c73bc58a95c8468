package com.android.gallery3d.data;

import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.android.gallery3d.app.GalleryServices;
import com.android.gallery3d.util.DataCache;

/**
 * The thumbnails of this device's videos, made by the media store.
 */
class VideoThumbnailLoader {
    /** The micro thumbnail of video id; a ThumbnailCancelThread gives the media store 5 s to make it. */
    static class Request implements DataCache.Job<Bitmap> {
        final GalleryServices activity;
        final long id;

        Request(GalleryServices activity, long id) {
            this.activity = activity;
            this.id = id;
        }

        @Override
        public Bitmap run(DataCache.JobContext jc) {
            new ThumbnailCancelThread(this).start();
            return MediaStore.Video.Thumbnails.getThumbnail(activity.getContentResolver(), id,
                    MediaStore.Video.Thumbnails.MICRO_KIND, null);
        }
    }
}
