package com.android.gallery3d.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
    private TestServices services;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
        services = new TestServices();
        ContentResolver resolver = services.getContentResolver();
        resolver.insert(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, artist(7, "Singer"));
        resolver.insert(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, album(3, "Blue", 7));
        resolver.insert(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, album(4, "Red", 7));
        resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, track(11, "b-song", 3));
        resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, track(12, "a-song", 3));
        resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, track(13, "c-song", 4));
        ShadowLooper.idleMainLooper();
    }

    private static ContentValues artist(int id, String name) {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("artist", name);
        return v;
    }

    private static ContentValues album(int id, String name, int artistId) {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("album", name);
        v.put("artist", "Singer");
        v.put("artist_id", artistId);
        v.put("numsongs", 1);
        return v;
    }

    private static ContentValues track(int id, String title, int albumId) {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("title", title);
        v.put("title_key", title);
        v.put("album_id", albumId);
        v.put("artist_id", 7);
        v.put("duration", 125400);
        v.put("_data", "/sdcard/" + title + ".mp3");
        v.put("_size", 1000);
        return v;
    }

    @Test
    public void localAlbumsComeFromTheMediaStoreAndFollowIt() {
        DataManager dm = services.getDataManager();
        MediaSet albums = dm.getMediaSet("/music_local/audio/albums");
        assertTrue(albums instanceof LocalAlbumSet);
        assertSame(albums, dm.getMediaSet("/music_local/audio/albums"));
        long version = albums.reload();
        assertEquals(2, albums.getSubMediaSetCount());
        MediaSet blue = albums.getSubMediaSet(0);
        assertEquals("Blue", blue.getName());
        assertEquals(2, blue.getMediaItemCount());
        ArrayList<MediaItem> tracks = blue.getMediaItems(0, 10);
        assertEquals("a-song", tracks.get(0).getName());
        assertEquals("b-song", tracks.get(1).getName());
        // the same row keeps its item object
        assertSame(tracks.get(0), blue.getMediaItems(0, 1).get(0));
        assertEquals(3, albums.getTotalItemCount());

        // a media store change reaches the listeners and the next reload
        final int[] refreshed = {0};
        Refreshable listener = new Refreshable() {
            @Override
            public void refresh() {
                refreshed[0]++;
            }
        };
        albums.addContentListener(listener);
        assertEquals(version, albums.reload());
        services.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, track(14, "d-song", 4));
        ShadowLooper.idleMainLooper();
        assertEquals(1, refreshed[0]);
        assertTrue(albums.reload() > version);
        assertEquals(4, albums.getTotalItemCount());
    }

    private static ContentValues image(int id, String title, long taken, int bucket, String album) {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("title", title);
        v.put("mime_type", "image/jpeg");
        v.put("datetaken", taken);
        v.put("_data", "/sdcard/DCIM/" + title + ".jpg");
        v.put("bucket_id", bucket);
        v.put("bucket_display_name", album);
        v.put("orientation", 90);
        return v;
    }

    @Test
    public void localPhotoAlbumsComeFromTheMediaStoreByBucket() {
        ContentResolver resolver = services.getContentResolver();
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image(1, "old", 1000, 105, "Camera"));
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image(2, "new", 2000, 105, "Camera"));
        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image(3, "shot", 1500, 109, "Alpha"));
        DataManager dm = services.getDataManager();
        MediaSet photos = dm.getMediaSet(dm.getTopSetPath(5));
        photos.getDataVersion();
        // albums by name, photos newest first
        assertEquals(2, photos.getSubMediaSetCount());
        assertEquals("Alpha", photos.getSubMediaSet(0).getName());
        MediaSet camera = photos.getSubMediaSet(1);
        assertEquals("/local/image/105", camera.getPath().toString());
        assertEquals("Camera", camera.getName());
        assertEquals(2, camera.getMediaItemCount());
        ArrayList<MediaItem> items = camera.getMediaItems(0, 5);
        assertEquals("new", items.get(0).getName());
        assertEquals("/local/image/item/2", items.get(0).getPath().toString());
        assertEquals(90, ((ImageItem) items.get(0)).getRotation());
        assertEquals("old", camera.getMediaItems(1, 5).get(0).getName());
        assertSame(items.get(0), dm.getMediaObject(items.get(0).getPath()));
    }

    @Test
    public void artistsListTheirAlbums() {
        MediaSet artists = services.getDataManager().getMediaSet("/music_local/audio/artists");
        artists.reload();
        assertEquals(1, artists.getSubMediaSetCount());
        MediaSet singer = artists.getSubMediaSet(0);
        assertEquals("Singer", singer.getName());
        assertEquals(2, singer.getSubMediaSetCount());
        assertEquals(1, singer.getSubMediaSet(1).getMediaItemCount());
    }

    @Test
    public void aLocalFolderListsItsFoldersThenFiles() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File folder = new File(root, "box");
        new File(folder, "Zeta").mkdirs();
        new File(folder, ".hidden").createNewFile();
        new File(folder, "a.mp3").createNewFile();
        MediaSet set = services.getDataManager().getMediaSet("/file_local/files" + folder.getAbsolutePath());
        set.reload();
        assertEquals(2, set.getMediaItemCount());
        ArrayList<MediaItem> items = set.getMediaItems(0, 5);
        assertEquals("Zeta", items.get(0).getName());
        assertEquals("dir", ((LocalMediaItem) items.get(0)).getMimeType());
        assertEquals(new File(folder, "Zeta").getAbsolutePath(), items.get(0).getDetails().getDetail(200));
        assertEquals("audio/mpeg", ((LocalMediaItem) items.get(1)).getMimeType());
        // an item's path string finds the item again (one path segment per item)
        assertSame(items.get(1), services.getDataManager()
                .getMediaObject(MediaPath.fromString(items.get(1).getPath().toString())));
        assertEquals(root.getAbsolutePath(), ((LocalFile) set).getParentName());
        assertNull(((LocalFile) services.getDataManager()
                .getMediaSet("/file_local/files" + root.getAbsolutePath())).getParentName());
    }

    @Test
    public void pathsResolveAndUnknownOnesFail() {
        DataManager dm = services.getDataManager();
        assertNull(dm.getMediaObject(MediaPath.fromString("/music_local/audio/albums/99")));
        assertTrue(dm.getMediaSet("/file_remote/files/D1/mnt/sdcard") instanceof RemoteFileSet);
        assertTrue(dm.getMediaSet("/local/image") instanceof AlbumSet);
        assertTrue(dm.getMediaSet("/remote/image/dev1") instanceof AlbumSet);
        assertTrue(dm.getMediaSet("/remote/image/dev1/-42") instanceof ImageAlbum);
        assertEquals("/cluster/{/local/all,/local/video}/time",
                MediaPath.fromString("/cluster/{/local/all,/local/video}/time").toString());
        MediaSet[] sets = dm.getMediaSets("{/file_remote/files/D2/a,/file_remote/files/D3/b}");
        assertEquals(2, sets.length);
        assertTrue(sets[1] instanceof RemoteFileSet);
        try {
            dm.getMediaSet("/nowhere/x");
            fail();
        } catch (RuntimeException expected) {
        }
        try {
            dm.getMediaSet("/music_local/video/albums");
            fail();
        } catch (RuntimeException expected) {
        }
    }
}
