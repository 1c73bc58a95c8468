package com.android.gallery3d.data;

import android.database.Cursor;
import android.net.Uri;

import com.android.gallery3d.app.GalleryServices;
import com.android.gallery3d.util.Utils;

import java.util.ArrayList;

/**
 * The photos of one bucket of an images table, newest first: RemoteImages for a remote device's
 * table, LocalImages for the media store's.
 */
public class ImageAlbum extends MediaSet {
    private static final String[] COUNT_PROJECTION = {"count(*)"};
    private static final String SORT_ORDER = "datetaken DESC, _id DESC";

    private final GalleryServices app;
    private final Uri imagesUri;
    private final boolean remote;
    private final String[] selectionArgs;
    private final ChangeNotifier notifier;
    private String name;
    private int cachedCount = -1;

    ImageAlbum(MediaPath path, GalleryServices app, Uri imagesUri, long bucketId, boolean remote) {
        super(path, nextVersionNumber());
        this.app = app;
        this.imagesUri = imagesUri;
        this.remote = remote;
        selectionArgs = new String[]{String.valueOf(bucketId)};
        notifier = new ChangeNotifier(this, imagesUri, app);
    }

    private Cursor query(String[] projection) {
        return app.getContentResolver().query(imagesUri, projection, "bucket_id = ?", selectionArgs,
                SORT_ORDER);
    }

    @Override
    public synchronized long getDataVersion() {
        if (notifier.isDirty()) {
            dataVersion = nextVersionNumber();
            cachedCount = -1;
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
        return dataVersion;
    }

    @Override
    public long reload() {
        return getDataVersion();
    }

    @Override
    public String getName() {
        getDataVersion();
        return name;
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
        Cursor cursor = query(RemoteImage.PROJECTION);
        if (cursor == null) {
            Logger2.warn("ImageAlbum", "query fail: " + imagesUri);
            return list;
        }
        DataManager dataManager = app.getDataManager();
        MediaPath itemRoot = remote ? RemoteImage.ITEM_PATH : LocalImage.ITEM_PATH;
        try {
            if (start > 0 && !cursor.moveToPosition(start - 1))
                return list;
            while (list.size() < count && cursor.moveToNext()) {
                MediaPath itemPath = itemRoot.getChild(cursor.getInt(0));
                LocalMediaItem item = (LocalMediaItem) dataManager.getMediaObject(itemPath);
                if (item == null)
                    item = remote ? new RemoteImage(itemPath, app, cursor)
                            : new LocalImage(itemPath, app, cursor);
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
