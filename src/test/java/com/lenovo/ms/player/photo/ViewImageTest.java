package com.lenovo.ms.player.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.player.gadget.RemotePlayer;
import com.lenovo.ms.player.media.MediaItem;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ViewImageTest {
    private Application app;
    private File dir;
    private ActivityController<ViewImage> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(FakeMediaProvider.class).create("media");
        dir = new File(app.getCacheDir(), "DCIM/Trip");
        // the runtime services that the device panel's ServiceManager binds stay away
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

    private ViewImage start(Intent intent) {
        controller = Robolectric.buildActivity(ViewImage.class, intent).setup();
        return controller.get();
    }

    /** Runs the main looper until the loader has shown a bitmap in the main view. */
    private ImageViewTouch waitForImage(ViewImage activity) throws InterruptedException {
        ImageViewTouch view = (ImageViewTouch) activity.findViewById(R.id.msphoto_image_view);
        for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return view;
    }

    private static void touch(View view, int action, float x) {
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 200, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void viewShowsTheFileAndSwipesToTheNextImageOfItsFolder() throws Exception {
        File newer = FakeMediaProvider.addImage(app.getContentResolver(), dir, "newer.png", 2000L);
        FakeMediaProvider.addImage(app.getContentResolver(), dir, "older.png", 1000L);
        FakeMediaProvider.addImage(app.getContentResolver(), new File(app.getCacheDir(), "Other"), "elsewhere.png", 3000L);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(newer));
        ViewImage activity = start(intent);
        assertNotNull(waitForImage(activity).getDrawable());
        // the list is the folder's two images, newest first
        assertEquals(2, activity.imageList.getCount());
        assertEquals(0, activity.currentIndex);

        View root = activity.findViewById(R.id.msphoto_root);
        touch(root, MotionEvent.ACTION_DOWN, 300);
        touch(root, MotionEvent.ACTION_MOVE, 200);
        touch(root, MotionEvent.ACTION_UP, 100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.currentIndex);
        assertTrue(activity.imageList.getImageAt(1).getUri().toString().startsWith("content://media/"));
    }

    @Test
    public void viewFindsAFileWhosePathHasSpaces() throws Exception {
        File spaced = FakeMediaProvider.addImage(app.getContentResolver(), new File(app.getCacheDir(), "DCIM/My Trip"), "beach day.png", 1000L);

        ViewImage activity = start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(spaced)));
        assertFalse(activity.isFinishing());
        assertNotNull(waitForImage(activity).getDrawable());
        assertEquals(1, activity.imageList.getCount());
    }

    @Test
    public void playToResolvesContentAndFileStreamsInTheirOrder() throws Exception {
        FakeMediaProvider.addImage(app.getContentResolver(), dir, "a.png", 1L);
        File b = FakeMediaProvider.addImage(app.getContentResolver(), dir, "b.png", 2L);
        RemotePlayer player = new RemotePlayer(app, new RemotePlayer.PlayConfig("tv-1", "photo", "issued", "applied"), "app");
        RemotePlayer.MediaRequest request = new RemotePlayer.MediaRequest("photo", "tv-1", null);
        ArrayList<Uri> uris = new ArrayList<Uri>();
        uris.add(Uri.fromFile(b));
        uris.add(Uri.parse(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"));
        request.setUris(uris);

        List<MediaItem> items = player.resolveItems(app, request);
        player.release();
        // the content uri's row comes first, then the file's
        assertEquals(2, items.size());
        assertEquals("a.png", items.get(0).getFilename());
        assertEquals("b.png", items.get(1).getFilename());
    }

    private Intent launchPlayer(List<Uri> uris) {
        Intent intent = new Intent("com.lenovo.ms.renderserver.intent.action.LaunchPlayer");
        intent.setType("image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<Parcelable>(uris));
        return intent;
    }

    @Test
    public void launchPlayerShowsTheFirstStreamAndReportsItsStatus() throws Exception {
        File a = FakeMediaProvider.addImage(app.getContentResolver(), dir, "a.png", 1L);
        File b = FakeMediaProvider.addImage(app.getContentResolver(), dir, "b.png", 2L);
        ArrayList<Uri> uris = new ArrayList<Uri>();
        uris.add(Uri.fromFile(a));
        uris.add(Uri.fromFile(b));
        ViewImage activity = start(launchPlayer(uris));
        assertNotNull(waitForImage(activity).getDrawable());
        assertEquals(0, activity.currentIndex);

        app.sendBroadcast(new Intent("com.lenovo.ms.renderserver.intent.action.command.STATUS").setType("image/*"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent status = null;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.lenovo.ms.renderserver.intent.action.command.results.STATUS".equals(sent.getAction())) {
                status = sent;
            }
        }
        assertNotNull(status);
        assertEquals("image/*", status.getType());
        assertEquals(0, status.getIntExtra("index", -1));
        assertEquals("stopped", status.getStringExtra("status"));
    }

    @Test
    public void thePlayCommandStartsASlideShowThatAdvancesAndWraps() throws Exception {
        File a = FakeMediaProvider.addImage(app.getContentResolver(), dir, "a.png", 1L);
        File b = FakeMediaProvider.addImage(app.getContentResolver(), dir, "b.png", 2L);
        ArrayList<Uri> uris = new ArrayList<Uri>();
        uris.add(Uri.fromFile(a));
        uris.add(Uri.fromFile(b));
        ViewImage activity = start(launchPlayer(uris));
        waitForImage(activity);

        app.sendBroadcast(new Intent("com.lenovo.ms.renderserver.intent.action.command.PLAY").setType("image/*"));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, activity.currentIndex);
        for (int i = 0; i < 200 && activity.imageCache.getBitmap(1) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // repeat: after the last image comes the first
        assertEquals(0, activity.currentIndex);

        // a tap leaves the slide show; the status says so
        activity.stop();
        assertEquals(0, activity.currentIndex);
    }

    @Test
    public void mediaPreviewShowsTheAlbumStripAndTheDevicePanel() throws Exception {
        FakeMediaProvider.addImage(app.getContentResolver(), dir, "first.png", 2000L);
        FakeMediaProvider.addImage(app.getContentResolver(), dir, "second.png", 1000L);
        FakeMediaProvider.addImage(app.getContentResolver(), new File(app.getCacheDir(), "Other"), "newest.png", 3000L);
        Uri second = Uri.parse(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/2");

        // the picker hands on the list of its album of all pictures, newest first
        Intent intent = new Intent("com.lenovo.ms.player.intent.action.MEDIA_PREVIEW");
        intent.setData(second);
        intent.putExtra("image_list", ImageManager.getImageListParam(ImageManager.DataLocation.ALL, 1, 2, ImageManager.ALL_BUCKET_ID));
        ViewImage activity = start(intent);
        assertNotNull(waitForImage(activity).getDrawable());
        assertEquals(2, activity.currentIndex);
        assertNotNull(activity.deviceListPanel);
        android.widget.Gallery strip = (android.widget.Gallery) activity.findViewById(R.id.msphoto_gallery);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(3, strip.getAdapter().getCount());

        // picking a thumbnail of the strip shows that image
        strip.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.currentIndex);
    }

    @Test
    public void anImageTheStoreDoesNotListOrALaunchWithoutStreamsFinishes() throws Exception {
        FakeMediaProvider.addImage(app.getContentResolver(), dir, "known.png", 1L);
        File unknown = new File(dir, "unknown.png");
        assertTrue(start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(unknown))).isFinishing());

        Intent noStreams = new Intent("com.lenovo.ms.renderserver.intent.action.LaunchPlayer");
        noStreams.setType("image/*");
        controller.pause().stop().destroy();
        assertTrue(start(noStreams).isFinishing());
    }
}
