package com.android.gallery3d.data;

import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.android.gallery3d.app.GalleryServices;
import com.android.gallery3d.util.Utils;

import java.util.ArrayList;

/**
 * The rows of one media table (optionally one bucket of it), newest first, as items that are
 * reused while they live. ImageAlbum and VideoAlbum say which items the rows make.
 */
abstract class BucketAlbum extends MediaSet {
    private static final String[] COUNT_PROJECTION = {"count(*)"};
    private static final String SORT_ORDER = "datetaken DESC, _id DESC";

    protected final GalleryServices app;
    protected final boolean remote;
    private final Uri tableUri;
    private final String selection;
    private final String[] selectionArgs;
    private final ChangeNotifier notifier;
    private int cachedCount = -1;

    BucketAlbum(MediaPath path, GalleryServices app, Uri tableUri, String selection,
            String[] selectionArgs, boolean remote) {
        super(path, nextVersionNumber());
        this.app = app;
        this.tableUri = tableUri;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.remote = remote;
        notifier = new ChangeNotifier(this, tableUri, app);
    }

    protected abstract String[] getItemProjection();

    protected abstract MediaPath getItemRoot();

    protected abstract LocalMediaItem newItem(MediaPath itemPath, Cursor cursor);

    /** Called under the set's lock when the table has changed. */
    protected void onTableChanged() {
    }

    protected Cursor query(String[] projection) {
        return app.getContentResolver().query(tableUri, projection, selection, selectionArgs,
                SORT_ORDER);
    }

    @Override
    public synchronized long getDataVersion() {
        if (notifier.isDirty()) {
            dataVersion = nextVersionNumber();
            cachedCount = -1;
            onTableChanged();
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
        Cursor cursor = query(getItemProjection());
        if (cursor == null) {
            Log.w(getClass().getSimpleName(), "query fail: " + tableUri);
            return list;
        }
        DataManager dataManager = app.getDataManager();
        MediaPath itemRoot = getItemRoot();
        try {
            if (start > 0 && !cursor.moveToPosition(start - 1))
                return list;
            while (list.size() < count && cursor.moveToNext()) {
                MediaPath itemPath = itemRoot.getChild(cursor.getInt(0));
                LocalMediaItem item = (LocalMediaItem) dataManager.getMediaObject(itemPath);
                if (item == null)
                    item = newItem(itemPath, cursor);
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
