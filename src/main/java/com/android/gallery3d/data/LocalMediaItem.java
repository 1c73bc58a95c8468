package com.android.gallery3d.data;

import android.database.Cursor;

/**
 * An item read from a row of a media table (or built from a remote entry). refreshFromCursor
 * takes a newer row and moves the data version when something changed.
 */
public abstract class LocalMediaItem extends MediaItem {
    public long fileSize;
    public String mimeType;
    public double latitude;
    public double longitude;

    public LocalMediaItem(MediaPath path, long version) {
        super(path, version);
    }

    protected abstract boolean updateFromCursor(Cursor cursor);

    public void refreshFromCursor(Cursor cursor) {
        if (updateFromCursor(cursor))
            dataVersion = nextVersionNumber();
    }

    /** Marks the item as changed when it was given new data other than a cursor row. */
    public void update(Cursor cursor) {
        if (cursor != null)
            refreshFromCursor(cursor);
        else
            dataVersion = nextVersionNumber();
    }

    public String getMimeType() {
        return mimeType;
    }

    @Override
    public String getBitmapKey() {
        return mimeType;
    }

    public int getTrackNumber() {
        return 0;
    }
}
