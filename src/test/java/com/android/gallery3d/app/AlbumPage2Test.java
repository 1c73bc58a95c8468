package com.android.gallery3d.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.android.gallery3d.data.FakeMediaProvider;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.service.SyncDataReceiver;
import com.android.gallery3d.ui.GLView;
import com.android.gallery3d.ui.IconLabel;
import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.magicruntime.RuntimeTestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

/** The photo tab of this phone: its albums, an album's photos and the viewer, over a fake media store. */
@RunWith(RobolectricTestRunner.class)
public class AlbumPage2Test {
    private ActivityController<Gallery> controller;
    private Gallery gallery;

    static void addPhoto(int id, String title, int bucketId, String bucket, long taken) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), title + ".png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("title", title);
        v.put("mime_type", "image/png");
        v.put("datetaken", taken);
        v.put("date_added", taken / 1000);
        v.put("date_modified", taken / 1000);
        v.put("_data", file.getAbsolutePath());
        v.put("bucket_id", bucketId);
        v.put("bucket_display_name", bucket);
        v.put("_size", file.length());
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }

    /** Three photos in "Camera", two in "Trip"; the gallery opens on this phone. */
    static ActivityController<Gallery> startGallery() throws Exception {
        return startGallery(new Intent(RuntimeEnvironment.getApplication(), Gallery.class));
    }

    static ActivityController<Gallery> startGallery(Intent intent) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
        addPhoto(1, "c1", 10, "Camera", 3000);
        addPhoto(2, "c2", 10, "Camera", 2000);
        addPhoto(3, "c3", 10, "Camera", 1000);
        addPhoto(4, "t1", 20, "Trip", 5000);
        addPhoto(5, "t2", 20, "Trip", 4000);
        RuntimeTestSupport.bindAppServices(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(Gallery.class, intent).setup();
    }

    /** Runs the data manager's loader thread and the main thread until both are idle. */
    static void settle(GalleryHost host) {
        Looper background = host.getDataManager().getBackgroundLooper();
        for (int i = 0; i < 20; i++) {
            shadowOf(background).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** What the GL root does with a page's root view before it draws it. */
    static void layOut(ActivityState page, String rootField) throws Exception {
        ((GLView) field(page, rootField)).layout(0, 0, 480, 800);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        RuntimeTestSupport.unbindAppServices();
    }

    @Test
    public void thePhotoTabListsAlbumsOpensOneThenAPhotoAndBackReturnsTheIndex() throws Exception {
        controller = startGallery();
        gallery = controller.get();
        StateManager states = gallery.getStateManager();
        AlbumPage2 tab = (AlbumPage2) states.getTopState();
        assertEquals("/local/image", tab.getData().getString("media-path"));
        layOut(tab, "rootPane");
        settle(gallery);

        SlidingWindowLoader albums = (SlidingWindowLoader) field(tab, "dataLoader");
        assertEquals(2, albums.getSize());
        MediaSet trip = albums.getMediaSet(1);
        assertEquals("Trip", trip.getName());

        // a tap on the second album (the grid's listener)
        new GestureHandler(tab).onItemSelected(1);
        AlbumPage album = (AlbumPage) states.getTopState();
        assertEquals(trip.getPath().toString(), album.getData().getString("media-path"));
        assertNotNull(album.getData().getIntArray("set-center"));
        layOut(album, "rootView");
        settle(gallery);

        PhotoDataCache photos = (PhotoDataCache) field(album, "albumDataAdapter");
        assertEquals(2, photos.size());

        // a tap on its second photo opens the viewer
        new AlbumSlotListener(album).onItemSelected(1);
        ItemPage viewer = (ItemPage) states.getTopState();
        assertEquals(1, viewer.getData().getInt("index-hint"));
        assertEquals(photos.getItem(1).getPath().toString(), viewer.getData().getString("media-item-path"));
        settle(gallery);

        // the strip moves the viewer to the first photo; Back hands that index to the album
        viewer.itemManager.moveTo(0);
        gallery.onBackPressed();
        assertSame(album, states.getTopState());
        assertEquals(0, field(album, "currentIndex"));

        gallery.onBackPressed();
        assertSame(tab, states.getTopState());
    }

    private static void broadcast(String step) {
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.lenovo.leos.dc.portal.intent.action." + step));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A remote device's photo tab (the device list switched to it) waits for the fetch broadcasts. */
    @Test
    public void photoFetchBroadcastsShowAndHideTheLoadingIndicator() throws Exception {
        controller = startGallery();
        gallery = controller.get();
        // the sync engine stays out: this test plays its broadcasts
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers())
            if (receiver.getBroadcastReceiver() instanceof SyncDataReceiver)
                receiver.getContext().unregisterReceiver(receiver.getBroadcastReceiver());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.lenovo.ms.intent.action.CHANGE_DEVICE")
                .putExtra("deviceId", "dev1").putExtra("alias", "Desk").putExtra("deviceType", "pc")
                .putExtra("token", "t").putExtra("serverURL", "http://127.0.0.1:9/"));
        shadowOf(Looper.getMainLooper()).idle();
        AlbumPage2 tab = (AlbumPage2) gallery.getStateManager().getTopState();
        assertEquals("/remote/image/dev1", tab.getData().getString("media-path"));

        // the list is being fetched: the indicator shows after a second and stays while it runs
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(tab.loading);
        assertEquals(GLView.VISIBLE, tab.loadingView.getVisibility());
        broadcast("GET_MEDIA_PHOTO_BEGIN");
        assertTrue(tab.loading);

        broadcast("GET_MEDIA_PHOTO_END");
        assertFalse(tab.loading);
        assertEquals(GLView.INVISIBLE, tab.loadingView.getVisibility());

        // a scan shows it again; a failed fetch hides it and shows the empty state
        broadcast("SCANNER_MEDIA_PHOTO_BEGIN");
        assertTrue(tab.loading);
        broadcast("GET_MEDIA_PHOTO_FAILED");
        assertFalse(tab.loading);
        assertEquals(GLView.VISIBLE, tab.emptyState.getVisibility());
    }

    /** The tab bar's order is photos, videos, music, files (MediaTabBar). */
    @Test
    public void theTabBarSwitchesToTheOtherTabsInItsOrder() throws Exception {
        controller = startGallery();
        gallery = controller.get();
        StateManager states = gallery.getStateManager();
        Bundle photos = new Bundle(states.getTopState().getData());
        Class<?>[] tabs = {null, VideoPage.class, MusicAlbumSetPage.class, FilePage.class};
        String[] paths = {null, "/local/video/0", "/music_local/audio/albums", "/file_local/files"};
        for (int i = 1; i < tabs.length; i++) {
            new TabSelectListener((AlbumPage2) states.getTopState()).onTabSelected(i);
            ActivityState page = states.getTopState();
            assertSame(tabs[i], page.getClass());
            assertTrue(page.getData().getString("media-path").startsWith(paths[i]));
            states.switchState(page, AlbumPage2.class, photos);
        }
    }

    /** The photo tab's menu (a long press or the photo tab) groups the photos by time or by album. */
    @Test
    public void theMenuShowsThePhotosByTimeAndBackByAlbum() throws Exception {
        controller = startGallery();
        gallery = controller.get();
        StateManager states = gallery.getStateManager();
        AlbumPage2 tab = (AlbumPage2) states.getTopState();
        new GestureHandler(tab).onIndexChanged(0);
        assertEquals(GLView.VISIBLE, tab.progressView.getVisibility());

        new MenuSelectListener(tab).onItemSelected(
                new IconLabel(gallery, 200, R.string.msview_titlebar_photo_menu_time));
        AlbumPage2 byTime = (AlbumPage2) states.getTopState();
        assertEquals("/cluster/{/local/image}/time", byTime.getData().getString("media-path"));
        layOut(byTime, "rootPane");
        settle(gallery);
        assertTrue(((SlidingWindowLoader) field(byTime, "dataLoader")).getSize() > 0);

        new MenuSelectListener(byTime).onItemSelected(
                new IconLabel(gallery, 200, R.string.msview_titlebar_photo_menu_album));
        assertEquals("/local/image", states.getTopState().getData().getString("media-path"));
    }
}
