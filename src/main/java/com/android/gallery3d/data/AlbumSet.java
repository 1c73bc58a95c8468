package com.android.gallery3d.data;

import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.android.gallery3d.app.GalleryServices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

/**
 * The photo albums of an images table, one ImageAlbum per bucket, sorted by AlbumEntryComparator:
 * "/local/image" reads the media store, "/remote/image/<deviceId>" the device's table in the
 * remote media store that the sync engine fills.
 */
public class AlbumSet extends MediaSet {
    static class Entry {
        String name;
        long id;
    }

    private final GalleryServices app;
    private final Uri imagesUri;
    private final boolean remote;
    private final ChangeNotifier notifier;
    private ArrayList<MediaSet> albums = new ArrayList<MediaSet>();

    AlbumSet(MediaPath path, GalleryServices app, Uri imagesUri, boolean remote) {
        super(path, nextVersionNumber());
        this.app = app;
        this.imagesUri = imagesUri;
        this.remote = remote;
        notifier = new ChangeNotifier(this, imagesUri, app);
    }

    @Override
    public synchronized int getSubMediaSetCount() {
        return albums.size();
    }

    @Override
    public synchronized MediaSet getSubMediaSet(int index) {
        return albums.get(index);
    }

    /** Reads the albums again when the table changed. */
    @Override
    public synchronized long getDataVersion() {
        if (notifier.isDirty()) {
            dataVersion = nextVersionNumber();
            albums = loadAlbums();
        }
        return dataVersion;
    }

    @Override
    public long reload() {
        return getDataVersion();
    }

    private ArrayList<MediaSet> loadAlbums() {
        ArrayList<MediaSet> result = new ArrayList<MediaSet>();
        Cursor cursor = app.getContentResolver().query(imagesUri,
                new String[]{"bucket_id", "bucket_display_name"}, null, null, null);
        if (cursor == null) {
            Log.w("AlbumSet", "query fail: " + imagesUri);
            return result;
        }
        LinkedHashMap<Long, Entry> buckets = new LinkedHashMap<Long, Entry>();
        try {
            while (cursor.moveToNext()) {
                Entry entry = new Entry();
                entry.id = cursor.getLong(0);
                entry.name = cursor.isNull(1) ? "" : cursor.getString(1);
                if (!buckets.containsKey(entry.id))
                    buckets.put(entry.id, entry);
            }
        } finally {
            cursor.close();
        }
        ArrayList<Entry> entries = new ArrayList<Entry>(buckets.values());
        Collections.sort(entries, new AlbumEntryComparator(this));
        DataManager dataManager = app.getDataManager();
        for (Entry entry : entries) {
            MediaPath childPath = path.getChild(entry.id);
            MediaSet album = (MediaSet) dataManager.getMediaObject(childPath);
            if (album == null)
                album = new ImageAlbum(childPath, app, imagesUri, entry.id, remote);
            result.add(album);
        }
        return result;
    }
}
