package com.android.gallery3d.data;

import android.database.Cursor;
import android.net.Uri;

import com.android.gallery3d.app.GalleryServices;
import com.android.gallery3d.util.Utils;

import java.util.ArrayList;

/**
 * The videos of one bucket of a videos table, newest first: "/local/video/<bucketId>" (the media
 * store's) and "/remote/video/<deviceId>/<bucketId>" (the table the sync engine fills for that
 * device). Bucket 0 stands for all the videos.
 */
public class VideoAlbum extends MediaSet {
    private static final String[] COUNT_PROJECTION = {"count(*)"};
    private static final String SORT_ORDER = "datetaken DESC, _id DESC";

    private final GalleryServices app;
    private final Uri videosUri;
    private final boolean remote;
    private final String selection;
    private final String[] selectionArgs;
    private final ChangeNotifier notifier;
    private int cachedCount = -1;

    VideoAlbum(MediaPath path, GalleryServices app, Uri videosUri, long bucketId, boolean remote) {
        super(path, nextVersionNumber());
        this.app = app;
        this.videosUri = videosUri;
        this.remote = remote;
        selection = bucketId == 0 ? null : "bucket_id = ?";
        selectionArgs = bucketId == 0 ? null : new String[]{String.valueOf(bucketId)};
        notifier = new ChangeNotifier(this, videosUri, app);
    }

    private Cursor query(String[] projection) {
        return app.getContentResolver().query(videosUri, projection, selection, selectionArgs,
                SORT_ORDER);
    }

    @Override
    public synchronized long getDataVersion() {
        if (notifier.isDirty()) {
            dataVersion = nextVersionNumber();
            cachedCount = -1;
        }
        return dataVersion;
    }

    @Override
    public long reload() {
        return getDataVersion();
    }

    @Override
    public synchronized int getMediaItemCount() {
        if (cachedCount == -1) {
            Cursor cursor = query(COUNT_PROJECTION);
            if (cursor == null)
                return 0;
            try {
                Utils.assertTrue(cursor.moveToNext());
                cachedCount = cursor.getInt(0);
            } finally {
                cursor.close();
            }
        }
        return cachedCount;
    }

    @Override
    public ArrayList<MediaItem> getMediaItems(int start, int count) {
        ArrayList<MediaItem> list = new ArrayList<MediaItem>();
        Utils.warnIfOnRenderThread();
        Cursor cursor = query(remote ? VideoItem.REMOTE_PROJECTION : VideoItem.PROJECTION);
        if (cursor == null) {
            Logger2.warn("VideoAlbum", "query fail: " + videosUri);
            return list;
        }
        DataManager dataManager = app.getDataManager();
        MediaPath itemRoot = remote ? VideoItem.REMOTE_ITEM_PATH : VideoItem.LOCAL_ITEM_PATH;
        try {
            if (start > 0 && !cursor.moveToPosition(start - 1))
                return list;
            while (list.size() < count && cursor.moveToNext()) {
                MediaPath itemPath = itemRoot.getChild(cursor.getInt(0));
                VideoItem item = (VideoItem) dataManager.getMediaObject(itemPath);
                if (item == null)
                    item = new VideoItem(itemPath, app, cursor, remote);
                else
                    item.refreshFromCursor(cursor);
                list.add(item);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
