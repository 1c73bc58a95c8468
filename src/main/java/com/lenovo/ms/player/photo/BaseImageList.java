package com.lenovo.ms.player.photo;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;

/**
 * A list of media store rows read through one cursor; items are made on demand and kept.
 */
public abstract class BaseImageList implements ImageList {
    protected final ContentResolver contentResolver;
    protected final Uri baseUri;
    protected final int sort;
    protected final String bucketId;
    private Cursor cursor;
    private final HashMap<Integer, BaseImage> items = new HashMap<Integer, BaseImage>();

    public BaseImageList(ContentResolver cr, Uri uri, int sort, String bucketId) {
        this.contentResolver = cr;
        this.baseUri = uri;
        this.sort = sort;
        this.bucketId = bucketId;
    }

    protected abstract long getIdFromCursor(Cursor cursor);

    protected abstract BaseImage createItem(Cursor cursor);

    protected abstract Cursor queryMedia();

    protected Uri contentUri(long id) {
        return ContentUris.withAppendedId(baseUri, id);
    }

    /**
     * Sort 1 is oldest first, any other value newest first.
     */
    protected String sortOrder() {
        String dir = sort == 1 ? " ASC" : " DESC";
        return "datetaken" + dir + ", _id" + dir;
    }

    private synchronized Cursor getCursor() {
        if (cursor == null) {
            cursor = queryMedia();
        }
        return cursor;
    }

    @Override
    public synchronized int getCount() {
        Cursor c = getCursor();
        return c == null ? 0 : c.getCount();
    }

    @Override
    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public synchronized ImageItem getImageAt(int i) {
        BaseImage image = items.get(i);
        if (image == null) {
            Cursor c = getCursor();
            if (c == null || !c.moveToPosition(i)) {
                return null;
            }
            image = createItem(c);
            items.put(i, image);
        }
        return image;
    }

    @Override
    public synchronized ImageItem getImageForUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        long id;
        try {
            id = ContentUris.parseId(uri);
        } catch (Exception e) {
            return null;
        }
        Cursor c = getCursor();
        if (c == null) {
            return null;
        }
        for (int i = 0; c.moveToPosition(i); i++) {
            if (getIdFromCursor(c) == id) {
                return getImageAt(i);
            }
        }
        return null;
    }

    @Override
    public int getImageIndex(ImageItem image) {
        return ((BaseImage) image).position;
    }

    @Override
    public HashMap<String, String> getBucketIds() {
        HashMap<String, String> ids = new HashMap<String, String>();
        Cursor c = contentResolver.query(baseUri, new String[]{"bucket_id", "bucket_display_name"}, null, null, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    ids.put(c.getString(0), c.getString(1));
                }
            } finally {
                c.close();
            }
        }
        return ids;
    }

    @Override
    public synchronized void close() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        items.clear();
    }
}
