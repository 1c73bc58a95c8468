package com.android.gallery3d.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;

import com.android.gallery3d.data.FakeMediaProvider;
import com.android.gallery3d.service.mediastore.MediaStoreUris;
import com.android.gallery3d.ui.GLRootView;
import com.android.gallery3d.ui.GLView;
import com.android.gallery3d.ui.ScrollView2;
import com.lenovo.ms.magicruntime.RuntimeTestSupport;
import com.lenovo.ms.player.music.NowPlayingActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The music tab of this phone or of a remote device: artists, an artist's albums, an album's tracks,
 * the player, the sync broadcasts, and the tabs and popup that lead to the other pages. Touches go
 * through the gallery's GL root view; the pages' root layers are laid out by hand (GL does not draw
 * here).
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPageTest {
    private ActivityController<Gallery> controller;
    private Gallery gallery;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        resolver.insert(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, artist(7, "Singer"));
        resolver.insert(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, album(3, "Blue", "/sdcard/art/blue.jpg"));
        resolver.insert(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, album(4, "Red", null));
        resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, track(11, "b-song", 3));
        resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, track(12, "a-song", 3));
        resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, track(13, "c-song", 4));
        RuntimeTestSupport.bindAppServices(RuntimeEnvironment.getApplication());
    }

    /** Starts the gallery on this phone, or on the device the intent names. */
    private void start(Intent intent) {
        controller = Robolectric.buildActivity(Gallery.class, intent).setup();
        gallery = controller.get();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        RuntimeTestSupport.unbindAppServices();
    }

    private static ContentValues artist(int id, String name) {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("artist", name);
        return v;
    }

    private static ContentValues album(int id, String name, String art) {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("album", name);
        v.put("album_art", art);
        v.put("artist", "Singer");
        v.put("artist_id", 7);
        v.put("numsongs", 1);
        return v;
    }

    private static ContentValues track(int id, String title, int albumId) {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("title", title);
        v.put("title_key", title);
        v.put("album", albumId == 3 ? "Blue" : "Red");
        v.put("artist", "Singer");
        v.put("album_id", albumId);
        v.put("artist_id", 7);
        v.put("duration", 125400);
        v.put("_data", "/sdcard/" + title + ".mp3");
        v.put("_size", 1000);
        return v;
    }

    private StateManager pages() {
        return gallery.getStateManager();
    }

    private GLRootView root() {
        return (GLRootView) gallery.getGLRoot();
    }

    /** Lays the shown page out on a 480x800 screen and lets its loaders finish. */
    private void showPage() throws Exception {
        Field field = GLRootView.class.getDeclaredField("contentPane");
        field.setAccessible(true);
        GLView pane = (GLView) field.get(root());
        for (int i = 0; i < 3; i++) {
            pane.layout(0, 0, 480, 800);
            settle();
        }
    }

    private void settle() {
        Looper background = gallery.getDataManager().getBackgroundLooper();
        for (int i = 0; i < 20; i++) {
            shadowOf(background).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        root().dispatchTouchEvent(event);
        event.recycle();
    }

    private void tap(int x, int y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the middle of slot index of a page's slot view. */
    private void tapSlot(ScrollView2 view, int index) {
        Rect slot = view.getSlotRect(index);
        Rect bounds = view.getBounds();
        tap(bounds.left + slot.centerX() - view.getScrollX(), bounds.top + slot.centerY() - view.getScrollY());
    }

    /** Taps tab index of the tab bar under the title (photo 0, music 1, video 2, file 3 from the left). */
    private void tapTab(int fromLeft) {
        tap(fromLeft * 120 + 60, 84);
    }

    /** Opens the music tab as the video and file pages' music tab does: the album list replaces the top page. */
    private MusicAlbumSetPage openMusicTab() throws Exception {
        if (gallery == null) start(null);
        Bundle data = new Bundle();
        data.putString("media-path", "/music_local/audio/albums");
        pages().switchState(pages().getTopState(), MusicAlbumSetPage.class, data);
        showPage();
        return (MusicAlbumSetPage) pages().getTopState();
    }

    /** The music tab's popup, shown under the music tab: albums, artists, all tracks. */
    private void chooseFromMusicPopup(int entry) throws Exception {
        tapTab(1);
        // The popup takes its size from its entries at the next layout.
        showPage();
        tap(180, 108 + 56 * entry + 28);
        showPage();
    }

    @Test
    public void musicTabListsArtistsOpensAlbumsAndPlaysATrack() throws Exception {
        openMusicTab();
        chooseFromMusicPopup(1);
        MusicPage artists = (MusicPage) pages().getTopState();
        assertEquals("/music_local/audio/artists", artists.getData().getString("media-path"));

        tapSlot(artists.slotView, 0);
        showPage();
        MusicAlbumSetPage albums = (MusicAlbumSetPage) pages().getTopState();
        assertEquals("/music_local/audio/artists/7", albums.getData().getString("media-path"));
        assertNotNull(albums.getData().getIntArray("set-center"));

        tapSlot(albums.albumSetView, 0);
        showPage();
        MusicAlbumPage tracks = (MusicAlbumPage) pages().getTopState();
        assertEquals("/music_local/audio/artists/7/3", tracks.getData().getString("media-path"));

        tapSlot(tracks.slotView, 1);
        Intent player = shadowOf(gallery).getNextStartedActivity();
        assertEquals(NowPlayingActivity.class.getName(), player.getComponent().getClassName());
        String base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString();
        assertEquals(Arrays.asList(base + "/12", base + "/11"), player.getStringArrayListExtra("contentUri"));
        assertEquals(Arrays.asList("/sdcard/a-song.mp3", "/sdcard/b-song.mp3"), player.getStringArrayListExtra("title"));
        assertEquals(Arrays.asList("file:///sdcard/art/blue.jpg", "file:///sdcard/art/blue.jpg"),
                player.getStringArrayListExtra("thumbUri"));
        assertEquals(1, player.getIntExtra("index", -1));

        gallery.onBackPressed();
        assertSame(albums, pages().getTopState());
    }

    @Test
    public void allTracksKeepTheListsAlignedForTracksWithoutArt() throws Exception {
        openMusicTab();
        chooseFromMusicPopup(2);
        MusicAllPage all = (MusicAllPage) pages().getTopState();
        assertEquals("/music_local/audio/all", all.getData().getString("media-path"));

        tapSlot(all.slotView, 2);
        Intent player = shadowOf(gallery).getNextStartedActivity();
        String base = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString();
        assertEquals(Arrays.asList(base + "/12", base + "/11", base + "/13"), player.getStringArrayListExtra("contentUri"));
        assertEquals(Arrays.asList("/sdcard/a-song.mp3", "/sdcard/b-song.mp3", "/sdcard/c-song.mp3"),
                player.getStringArrayListExtra("title"));
        // c-song's album has no art: an empty entry keeps the thumbnails aligned with the tracks.
        assertEquals(3, player.getStringArrayListExtra("thumbUri").size());
        assertEquals("", player.getStringArrayListExtra("thumbUri").get(2));
        assertEquals(2, player.getIntExtra("index", -1));
    }

    /** A song of a remote device as the sync engine stores it, with its album's art. */
    private static void remoteSong(String title, String album) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("album", album);
        v.put("remote_album_id", album);
        v.put("artist", "Singer");
        v.put("_data", "http://127.0.0.1:9/music/content/" + title);
        Uri songs = MediaStoreUris.buildUri("dev3", "audio", "media");
        Uri song = resolver.insert(songs, v);
        Cursor c = resolver.query(song, new String[]{"album_id"}, null, null, null);
        c.moveToFirst();
        ContentValues art = new ContentValues();
        art.put("album_id", c.getLong(0));
        art.put("_data", "http://127.0.0.1:9/music/thumbnail?id=" + album);
        c.close();
        resolver.insert(MediaStoreUris.buildUri("dev3", "audio", "albumart"), art);
    }

    /** The video and file pages' music tab, for remote device dev3: the albums wait for the sync. */
    private MusicAlbumSetPage openRemoteMusicTab() {
        start(new Intent(RuntimeEnvironment.getApplication(), Gallery.class).putExtra("deviceId", "dev3")
                .putExtra("alias", "Desk").putExtra("deviceType", "pc").putExtra("token", "t")
                .putExtra("serverURL", "http://127.0.0.1:9/").putExtra("downloadServerURL", "http://127.0.0.1:9/")
                .putExtra("lenovoId", "u"));
        Bundle data = new Bundle();
        data.putString("media-path", "/music_remote/audio/albums/dev3");
        data.putBoolean("media-hide", true);
        pages().switchState(pages().getTopState(), MusicAlbumSetPage.class, data);
        return (MusicAlbumSetPage) pages().getTopState();
    }

    @Test
    public void aFailedRemoteFetchShowsTheEmptyViewAndStays() {
        MusicAlbumSetPage waiting = openRemoteMusicTab();
        assertEquals(GLView.INVISIBLE, waiting.emptyView.getVisibility());

        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.lenovo.leos.dc.portal.intent.action.GET_MEDIA_MUSIC_FAILED"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(GLView.VISIBLE, waiting.emptyView.getVisibility());
        assertSame(waiting, pages().getTopState());
        // the progress that the page shows after a second was called off by the failure
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(GLView.INVISIBLE, waiting.hintView.getVisibility());
    }

    @Test
    public void remoteMusicWaitsForTheDeviceSyncThenPlaysItsSongs() throws Exception {
        MusicAlbumSetPage waiting = openRemoteMusicTab();
        remoteSong("b-song", "Blue");
        remoteSong("a-song", "Blue");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(GLView.VISIBLE, waiting.hintView.getVisibility());

        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.lenovo.leos.dc.portal.intent.action.GET_MEDIA_MUSIC_END"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GLView.INVISIBLE, waiting.hintView.getVisibility());
        MusicAlbumSetPage albums = (MusicAlbumSetPage) pages().getTopState();
        assertNotSame(waiting, albums);
        assertEquals("/music_remote/audio/albums/dev3", albums.getData().getString("media-path"));
        showPage();

        tapSlot(albums.albumSetView, 0);
        showPage();
        MusicAlbumPage tracks = (MusicAlbumPage) pages().getTopState();
        tapSlot(tracks.slotView, 0);
        Intent player = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Arrays.asList("http://127.0.0.1:9/music/content/a-song", "http://127.0.0.1:9/music/content/b-song"),
                player.getStringArrayListExtra("contentUri"));
        assertEquals(player.getStringArrayListExtra("contentUri"), player.getStringArrayListExtra("title"));
        assertEquals(Arrays.asList("http://127.0.0.1:9/music/thumbnail?id=Blue", "http://127.0.0.1:9/music/thumbnail?id=Blue"),
                player.getStringArrayListExtra("thumbUri"));
        assertEquals(0, player.getIntExtra("index", -1));
    }

    @Test
    public void backClosesTheMusicPopupBeforeLeavingThePage() throws Exception {
        MusicAlbumSetPage albums = openMusicTab();
        tapTab(1);
        assertEquals(GLView.VISIBLE, albums.popupMenu.getVisibility());

        gallery.onBackPressed();
        assertEquals(GLView.INVISIBLE, albums.popupMenu.getVisibility());
        assertSame(albums, pages().getTopState());
        assertTrue(!gallery.isFinishing());

        gallery.onBackPressed();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void tabsSwitchBetweenPhotosVideosMusicAndFiles() throws Exception {
        openMusicTab();
        tapTab(2);
        assertTrue(pages().getTopState() instanceof VideoPage);
        assertEquals("/local/video/0", pages().getTopState().getData().getString("media-path"));

        openMusicTab();
        tapTab(3);
        assertTrue(pages().getTopState() instanceof FilePage);
        assertEquals("/file_local/files" + Environment.getExternalStorageDirectory().getAbsolutePath(),
                pages().getTopState().getData().getString("media-path"));

        openMusicTab();
        chooseFromMusicPopup(0);
        assertTrue(pages().getTopState() instanceof MusicAlbumSetPage);
        tapTab(0);
        assertTrue(pages().getTopState() instanceof AlbumPage2);
        assertEquals("/local/image", pages().getTopState().getData().getString("media-path"));
    }
}
