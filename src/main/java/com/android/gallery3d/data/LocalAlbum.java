/*
 * Lists the audio tracks of one album from the media store, optionally limited to one artist, or
 * every track when no album is given. The constructor fixes the query selection, URI and change
 * notifier. getMediaItems pages through the tracks and reuses track objects already known to the
 * data manager. getMediaItemCount caches the row count. getDataVersion is the only caller of
 * reloadAlbumInfo: when the notifier reports a change, it bumps the version, drops the cached
 * count and re-reads the album row. Until then the album name, art and artist fields stay unset.
 */
package com.android.gallery3d.data;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.AudioColumns;
import android.util.Log;

import com.android.gallery3d.app.GalleryServices;
import com.android.gallery3d.util.MediaUriHelper;
import com.android.gallery3d.util.Utils;

import java.util.ArrayList;

public class LocalAlbum extends MediaSet {
    public static final MediaPath ALBUM_PATH = MediaPath.fromString("/music_local/audio/albums/item");

    private int localId;
    private String albumName;
    private String albumArt;
    private String artist;
    private int minYear;
    private int maxYear;
    private int numSongs;

    /**
     * Set by setArtist. Once true, album reloads keep the artist given there instead of taking the
     * cursor's artist column.
     */
    private boolean artistOverridden = false;

    private final String selection;
    private final String sortOrder;
    private final String[] projection;
    private final MediaPath itemPath;

    /**
     * The column order is part of the contract with updateFromCursor, which reads these columns by
     * index 0 to 6.
     */
    static final String[] PROJECTION = {
            Audio.Albums._ID,
            Audio.Albums.ALBUM,
            Audio.Albums.ALBUM_ART,
            Audio.Albums.ARTIST,
            Audio.Albums.FIRST_YEAR,
            Audio.Albums.LAST_YEAR,
            Audio.Albums.NUMBER_OF_SONGS,
    };

    /**
     * An aggregate projection, so the query returns a single row whose only column is the number
     * of matching tracks.
     */
    private static final String[] COUNT_PROJECTION = {"count(*)"};

    private Uri contentUri;
    private final GalleryServices app;
    private final ContentResolver resolver;
    private int albumId;

    private final ChangeNotifier changeNotifier;
    /**
     * The value -1 means the count is unknown and must be queried. It is also the value
     * getMediaItemCount returns when the query fails.
     */
    private int cachedCount = -1;

    /**
     * The path must be set before the notifier is built, because the notifier watches the audio
     * media URI resolved here.
     */
    public LocalAlbum(MediaPath path, GalleryServices app, int albumId, int artistId) {
        super(path, nextVersionNumber());
        this.app = app;
        this.resolver = app.getContentResolver();
        this.albumId = albumId;

        // An artistId of -1 means no artist filter, an albumId of -1 no filter at all (every
        // track); both ids are ints, so the selection needs no quoting.
        if (albumId == -1) {
            selection = null;
        } else if (artistId != -1) {
            selection = "album_id=" + albumId + " and artist_id=" + artistId;
        } else {
            selection = "album_id=" + albumId;
        }
        sortOrder = AudioColumns.TITLE_KEY;
        contentUri = MediaUriHelper.resolve(Audio.Media.EXTERNAL_CONTENT_URI);
        projection = LocalAudioTrack.PROJECTION;
        itemPath = LocalAudioTrack.itemPath;
        changeNotifier = new ChangeNotifier(this, contentUri, app);
    }


    /**
     * Binds the id as a selection argument rather than splicing it into the selection. The caller
     * owns the returned cursor and must close it. It may be null if the resolver cannot query.
     */
    public static Cursor queryById(ContentResolver resolver, Uri subUri, String[] projection, int localId) {
        return resolver.query(subUri, projection, "_id=?", new String[]{String.valueOf(localId)}, null);
    }

    /**
     * Returns the object already registered under the path, refreshed from the current cursor row,
     * so a track keeps one identity across reloads. A new track object is built only when none
     * exists. A registered object that is not a LocalMediaItem makes the cast fail.
     */
    private static MediaItem getOrCreateItem(MediaPath path, Cursor cursor, DataManager dataManager, GalleryServices app, String albumArt) {
        LocalMediaItem item = (LocalMediaItem) dataManager.getMediaObject(path);
        if (item == null) {
            item = new LocalAudioTrack(path, app, cursor, albumArt);
        } else {
            item.refreshFromCursor(cursor);
        }
        return item;
    }

    /**
     * The indices follow PROJECTION. Column 3 is skipped while the artist is overridden.
     */
    private void updateFromCursor(Cursor cursor) {
        localId = cursor.getInt(0);
        albumName = cursor.getString(1);
        albumArt = cursor.getString(2);
        if (!artistOverridden) {
            artist = cursor.getString(3);
        }
        minYear = cursor.getInt(4);
        maxYear = cursor.getInt(5);
        numSongs = cursor.getInt(6);
    }

    /**
     * A null cursor throws. A missing album row leaves every album field as it was.
     */
    private void reloadAlbumInfo() {
        final Uri subUri = MediaUriHelper.resolve(Audio.Albums.EXTERNAL_CONTENT_URI);
        Cursor cursor = queryById(resolver, subUri, PROJECTION, albumId);
        if (cursor == null) {
            throw new RuntimeException("cannot get cursor for: " + path);
        }
        try {
            if (cursor.moveToNext()) {
                updateFromCursor(cursor);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Fetches one page of tracks sorted by title key. The limit parameter is the text start,count,
     * so start 20 and count 10 give "20,10". A null cursor is logged and yields an empty list.
     */
    @Override
    public ArrayList<MediaItem> getMediaItems(int start, int count) {
        DataManager dataManager = app.getDataManager();
        Uri subUri = contentUri;
        subUri = subUri.buildUpon().appendQueryParameter("limit", start + "," + count).build();
        ArrayList<MediaItem> list = new ArrayList<MediaItem>();

        Utils.warnIfOnRenderThread();
        Cursor cursor = resolver.query(subUri, projection, selection, null, sortOrder);
        if (cursor == null) {
            Log.w("LocalAlbum", "query fail: " + subUri);
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                int songId = cursor.getInt(0);
                // The album art passed to new tracks is this album's current field, which is still
                // null if getDataVersion has not yet reloaded the album row.
                list.add(getOrCreateItem(itemPath.getChild(songId), cursor, dataManager, app, albumArt));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Marks the artist as overridden, so later reloads from the album row do not replace it.
     */
    public void setArtist(String artist) {
        this.artist = artist;
        artistOverridden = true;
    }

    @Override
    public String getName() {
        return albumName;
    }

    @Override
    public int getMediaItemCount() {
        // Uses the same selection as getMediaItems, so the count matches the rows paged there. A
        // null cursor returns -1 without caching, so the next call queries again.
        if (cachedCount == -1) {
            Cursor cursor = resolver.query(
                    contentUri, COUNT_PROJECTION, selection, null, sortOrder);
            if (cursor == null) {
                return -1;
            }
            try {
                // A count query always yields exactly one row, so an empty cursor is treated as a
                // broken invariant.
                Utils.assertTrue(cursor.moveToNext());
                cachedCount = cursor.getInt(0);
            } finally {
                cursor.close();
            }
        }
        return cachedCount;
    }

    /**
     * The cached count is dropped before the album info reload, so the next getMediaItemCount sees
     * the changed data. A null cursor during the reload throws out of this method after the
     * version has already advanced.
     */
    @Override
    public long getDataVersion() {
        if (changeNotifier.isDirty()) {
            dataVersion = nextVersionNumber();
            cachedCount = -1;
            reloadAlbumInfo();
        }
        return dataVersion;
    }
}
