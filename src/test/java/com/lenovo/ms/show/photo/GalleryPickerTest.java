package com.lenovo.ms.show.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.player.photo.FakeMediaProvider;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GalleryPickerTest {
    private Application app;
    private ActivityController<GalleryPicker> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(FakeMediaProvider.class).create("media");
        // the runtime services that the device popup's ServiceManager binds stay away
        for (String action : new String[] {"com.lenovo.ms.deviceserver.devicediscovery.DeviceDiscoveryService",
                "com.lenovo.ms.deviceserver.security.SecurityService", "com.lenovo.ms.sync.MEDIASYNCSERVICE",
                "com.lenovo.ms.webserver.START", "com.lenovo.ms.magicruntime.VERSION_SERVICE"}) {
            shadowOf(app).declareActionUnbindable(action);
        }
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Starts the picker and runs the main looper until its worker has posted the albums. */
    private GalleryPicker startAndLoad(int albums) throws InterruptedException {
        controller = Robolectric.buildActivity(GalleryPicker.class).setup();
        GridView albumsGrid = (GridView) controller.get().findViewById(R.id.mshow_photo_albums);
        for (int i = 0; i < 300 && albumsGrid.getAdapter().getCount() < albums; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static void press(View view, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void listsTheAlbumsOpensOneAndALongPressPreviewsItsImage() throws Exception {
        File trip = new File(app.getCacheDir(), "Trip");
        FakeMediaProvider.addImage(app.getContentResolver(), trip, "beach.png", 2000L);
        FakeMediaProvider.addImage(app.getContentResolver(), trip, "hill.png", 1000L);
        FakeMediaProvider.addImage(app.getContentResolver(), new File(app.getCacheDir(), "Home"), "cat.png", 3000L);

        GalleryPicker activity = startAndLoad(3);
        GridView albumsGrid = (GridView) activity.findViewById(R.id.mshow_photo_albums);
        // all pictures first, then one album per folder
        assertEquals(3, albumsGrid.getAdapter().getCount());
        assertEquals(app.getString(R.string.gallery_camera_bucket_name), ((AlbumItem) albumsGrid.getAdapter().getItem(0)).title);
        int tripIndex = "Trip".equals(((AlbumItem) albumsGrid.getAdapter().getItem(1)).title) ? 1 : 2;

        // open the Trip album; its newest image is the first cell of the grid
        albumsGrid.performItemClick(null, tripIndex, tripIndex);
        shadowOf(Looper.getMainLooper()).idle();
        View grid = activity.findViewById(R.id.mshow_photo_grid);
        press(grid, MotionEvent.ACTION_DOWN, 20, 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        press(grid, MotionEvent.ACTION_UP, 20, 20);

        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertNotNull(preview);
        assertEquals("com.lenovo.ms.player.intent.action.MEDIA_PREVIEW", preview.getAction());
        assertEquals(app.getPackageName(), preview.getPackage());
        assertNotNull(preview.getParcelableExtra("image_list"));
        Cursor c = app.getContentResolver().query(preview.getData(), new String[]{"_data"}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(new File(trip, "beach.png").getPath(), c.getString(0));
        c.close();

        // Back with the album panel closed leaves the picker
        assertEquals(View.GONE, activity.findViewById(R.id.mshow_photo_albums_layout).getVisibility());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyStoreShowsTheEmptyState() throws Exception {
        GalleryPicker activity = startAndLoad(0);
        // with nothing to wait for in the grid, wait for the worker's empty state itself
        for (int i = 0; i < 300 && activity.findViewById(R.id.mshow_photo_no_images) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View empty = activity.findViewById(R.id.mshow_photo_no_images);
        assertNotNull(empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(0, ((GridView) activity.findViewById(R.id.mshow_photo_albums)).getAdapter().getCount());
    }
}
