package com.android.gallery3d.data;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.android.gallery3d.app.GalleryServices;
import com.android.gallery3d.util.MediaUriHelper;

import java.util.ArrayList;

/**
 * All local albums ("/music_local/audio/albums"), by album name; each child is a LocalAlbum.
 */
public class LocalAlbumSet extends MediaSet {
    private final GalleryServices app;
    private final Uri albumsUri;
    private final ChangeNotifier notifier;
    private ArrayList<MediaSet> albums = new ArrayList<MediaSet>();

    public LocalAlbumSet(MediaPath path, GalleryServices app) {
        super(path, nextVersionNumber());
        this.app = app;
        albumsUri = MediaUriHelper.resolve(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI);
        notifier = new ChangeNotifier(this, MediaUriHelper.resolve(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI), app);
    }

    @Override
    public String getName() {
        return "LocalAlbums";
    }

    @Override
    public int getSubMediaSetCount() {
        return albums.size();
    }

    @Override
    public MediaSet getSubMediaSet(int index) {
        return albums.get(index);
    }

    @Override
    public long reload() {
        if (notifier.isDirty()) {
            dataVersion = nextVersionNumber();
            albums = loadAlbums();
            for (MediaSet album : albums)
                album.reload();
        }
        return dataVersion;
    }

    private ArrayList<MediaSet> loadAlbums() {
        ArrayList<MediaSet> result = new ArrayList<MediaSet>();
        Cursor cursor = app.getContentResolver().query(albumsUri,
                new String[]{MediaStore.Audio.Albums._ID}, null, null, MediaStore.Audio.Albums.ALBUM);
        if (cursor == null) {
            Log.w("LocalAlbumSet", "query fail: " + albumsUri);
            return result;
        }
        DataManager dataManager = app.getDataManager();
        try {
            while (cursor.moveToNext()) {
                int albumId = cursor.getInt(0);
                MediaPath childPath = path.getChild(albumId);
                MediaSet album = (MediaSet) dataManager.getMediaObject(childPath);
                if (album == null)
                    album = new LocalAlbum(childPath, app, albumId, -1);
                result.add(album);
            }
        } finally {
            cursor.close();
        }
        return result;
    }
}
