package com.android.gallery3d.data;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.android.gallery3d.service.mediastore.MediaStoreUris;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A remote device's music tab: its songs as the sync engine stores them, by album, artist, all. */
@RunWith(RobolectricTestRunner.class)
public class RemoteMusicSetTest {
    private TestServices services;

    private void song(String title, String album, String remoteAlbum, String artist) {
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("album", album);
        v.put("remote_album_id", remoteAlbum);
        v.put("artist", artist);
        v.put("_data", "http://127.0.0.1:1/music/content/" + title);
        services.getContentResolver().insert(MediaStoreUris.buildUri("dev3", "audio", "media"), v);
    }

    private static String titles(MediaSet set) {
        StringBuilder sb = new StringBuilder();
        for (MediaItem item : set.getMediaItems(0, 10))
            sb.append(item.getName()).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void songsListByAlbumArtistAndAll() {
        services = new TestServices();
        song("b-song", "Blue", "a1", "Singer");
        song("a-song", "Blue", "a1", "Singer");
        song("c-song", "Red", "a2", null);
        // the album art the sync stores under the album_id the store gave the album's songs
        Uri songs = MediaStoreUris.buildUri("dev3", "audio", "media");
        Cursor c = services.getContentResolver().query(songs, new String[]{"album_id"},
                "remote_album_id = ?", new String[]{"a1"}, null);
        c.moveToFirst();
        ContentValues art = new ContentValues();
        art.put("album_id", c.getLong(0));
        art.put("_data", "http://127.0.0.1:1/music/thumbnail?id=a1");
        c.close();
        services.getContentResolver().insert(MediaStoreUris.buildUri("dev3", "audio", "albumart"), art);
        DataManager dm = services.getDataManager();

        MediaSet albums = dm.getMediaSet("/music_remote/audio/albums/dev3");
        albums.reload();
        assertEquals(2, albums.getSubMediaSetCount());
        MediaSet blue = albums.getSubMediaSet(0);
        assertEquals("Blue", blue.getName());
        blue.reload();
        assertEquals(2, blue.getMediaItemCount());
        assertEquals("a-song b-song", titles(blue));
        RemoteAudioTrack first = (RemoteAudioTrack) blue.getMediaItems(0, 1).get(0);
        assertEquals("http://127.0.0.1:1/music/thumbnail?id=a1", first.getSourceUrl());
        assertEquals("c-song", titles(albums.getSubMediaSet(1)));

        MediaSet artists = dm.getMediaSet("/music_remote/audio/artists/dev3");
        artists.reload();
        assertEquals(2, artists.getSubMediaSetCount());
        MediaSet singer = artists.getSubMediaSet(1);
        assertEquals("Singer", singer.getName());
        singer.reload();
        assertEquals(1, singer.getSubMediaSetCount());
        assertEquals("a-song b-song", titles(singer.getSubMediaSet(0)));
        // a group reopens by its path
        assertEquals(singer, dm.getMediaSet(singer.getPath().toString()));

        MediaSet all = dm.getMediaSet("/music_remote/audio/all/dev3");
        all.reload();
        assertEquals("a-song b-song c-song", titles(all));
    }
}
