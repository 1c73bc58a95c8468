package com.android.gallery3d.data;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.android.gallery3d.app.GalleryServices;
import com.android.gallery3d.util.DataCache;
import com.android.gallery3d.util.UpdateHelper;

import java.io.File;
import java.io.IOException;

/**
 * A photo of this device's media store ("/local/image/item/<id>"), decoded from its file. It reads
 * the columns of RemoteImage.PROJECTION.
 */
public class LocalImage extends ImageItem {
    static final MediaPath ITEM_PATH = MediaPath.fromString("/local/image/item");

    private final GalleryServices app;
    private int rotation;

    LocalImage(MediaPath path, GalleryServices app, Cursor cursor) {
        super(path, nextVersionNumber());
        this.app = app;
        updateFromCursor(cursor);
    }

    /** Loads row id of the media store; throws when there is none. */
    LocalImage(MediaPath path, GalleryServices app, int id) {
        super(path, nextVersionNumber());
        this.app = app;
        Cursor cursor = LocalAlbum.queryById(app.getContentResolver(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, RemoteImage.PROJECTION, id);
        if (cursor == null)
            throw new RuntimeException("cannot get cursor for: " + path);
        try {
            if (!cursor.moveToNext())
                throw new RuntimeException("cannot find data for: " + path);
            updateFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    @Override
    protected boolean updateFromCursor(Cursor cursor) {
        UpdateHelper changes = new UpdateHelper();
        mediaId = changes.update(mediaId, cursor.getInt(0));
        title = changes.update(title, cursor.getString(1));
        mimeType = changes.update(mimeType, cursor.getString(2));
        latitude = changes.update(latitude, cursor.getDouble(3));
        longitude = changes.update(longitude, cursor.getDouble(4));
        dateTakenMs = changes.update(dateTakenMs, cursor.getLong(5));
        dateAddedMs = changes.update(dateAddedMs, cursor.getLong(6));
        dateModifiedMs = changes.update(dateModifiedMs, cursor.getLong(7));
        dataPath = changes.update(dataPath, cursor.getString(8));
        rotation = changes.update(rotation, cursor.getInt(9));
        bucketId = changes.update(bucketId, cursor.getInt(10));
        sizeBytes = changes.update(sizeBytes, cursor.getLong(11));
        fileSize = sizeBytes;
        return changes.isUpdated();
    }

    @Override
    public int getMediaType() {
        return 2;
    }

    @Override
    public DataCache.Job<Bitmap> createThumbnailJob(int type) {
        final int targetSize = RemoteImage.getTargetSize(type);
        return new CachedImageRequest(app, path, type, targetSize) {
            @Override
            public Bitmap decodeBitmap(DataCache.JobContext jc, int type) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                return BitmapDecoder.decodeThumbnail(jc, dataPath, options, targetSize);
            }
        };
    }

    @Override
    public DataCache.Job<BitmapRegionDecoder> createRegionDecodeJob() {
        return new DataCache.Job<BitmapRegionDecoder>() {
            @Override
            public BitmapRegionDecoder run(DataCache.JobContext jc) {
                try {
                    return jc.isCancelled() ? null : BitmapRegionDecoder.newInstance(dataPath, false);
                } catch (IOException e) {
                    Log.w("LocalImage", "cannot decode " + dataPath, e);
                    return null;
                }
            }
        };
    }

    @Override
    public Uri getContentUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI.buildUpon()
                .appendPath(String.valueOf(mediaId)).build();
    }

    @Override
    public Uri getLocalUri() {
        return Uri.fromFile(new File(dataPath));
    }

    @Override
    public int getRotation() {
        return rotation;
    }

    @Override
    public MediaDetails getDetails() {
        MediaDetails details = super.getDetails();
        details.addDetail(7, rotation);
        MediaDetails.setFilePath(details, dataPath);
        return details;
    }
}
