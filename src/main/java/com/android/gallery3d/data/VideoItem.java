package com.android.gallery3d.data;

import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.gallery3d.app.GalleryServices;
import com.android.gallery3d.util.DataCache;
import com.android.gallery3d.util.UpdateHelper;

import java.net.URL;

/**
 * A video of a videos table: "/local/video/item/<id>" from the media store, or
 * "/remote/video/item/<id>" from the sync engine's table of the device shown, whose _data is the
 * stream url on that device's server, description its thumbnail url and item_id its path there.
 */
public class VideoItem extends LocalMediaItem {
    static final MediaPath LOCAL_ITEM_PATH = MediaPath.fromString("/local/video/item");
    static final MediaPath REMOTE_ITEM_PATH = MediaPath.fromString("/remote/video/item");
    static final String[] PROJECTION = {"_id", "mime_type", "_data", "_size"};
    static final String[] REMOTE_PROJECTION = {"_id", "mime_type", "_data", "_size",
            "description", "item_id"};

    private final GalleryServices app;
    private final boolean remote;
    private int mediaId;
    private String dataPath;
    private long sizeBytes;
    private String thumbnailUrl;
    private String remotePath;

    VideoItem(MediaPath path, GalleryServices app, Cursor cursor, boolean remote) {
        super(path, nextVersionNumber());
        this.app = app;
        this.remote = remote;
        updateFromCursor(cursor);
    }

    @Override
    protected boolean updateFromCursor(Cursor cursor) {
        UpdateHelper changes = new UpdateHelper();
        mediaId = changes.update(mediaId, cursor.getInt(0));
        mimeType = changes.update(mimeType, cursor.getString(1));
        dataPath = changes.update(dataPath, cursor.getString(2));
        sizeBytes = changes.update(sizeBytes, cursor.getLong(3));
        fileSize = sizeBytes;
        if (remote) {
            thumbnailUrl = changes.update(thumbnailUrl, cursor.getString(4));
            remotePath = changes.update(remotePath, cursor.getString(5));
        }
        return changes.isUpdated();
    }

    /** The file of the video: on the remote device for a remote one. */
    @Override
    public String getFilePath() {
        return remote ? remotePath : dataPath;
    }

    /** The stream the player opens. */
    @Override
    public Uri getContentUri() {
        return remote ? Uri.parse(dataPath)
                : ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaId);
    }

    /** The pages show this as the item's size. */
    @Override
    public long getDateInMs() {
        return sizeBytes;
    }

    @Override
    public DataCache.Job<Bitmap> requestImage(int type) {
        if (!remote)
            return new VideoThumbnailLoader.Request(app, mediaId);
        return new DataCache.Job<Bitmap>() {
            @Override
            public Bitmap run(DataCache.JobContext jc) {
                URL url;
                try {
                    url = new URL(thumbnailUrl);
                } catch (Exception e) {
                    return null;
                }
                byte[] data = Downloader.download(app.getAppContext(), jc, url);
                return data == null ? null : BitmapDecoder.decode(jc, data, new BitmapFactory.Options());
            }
        };
    }

    /** A video has no still to decode by regions. */
    @Override
    public DataCache.Job<BitmapRegionDecoder> requestLargeImage() {
        return null;
    }
}
