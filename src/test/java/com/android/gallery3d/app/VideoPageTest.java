package com.android.gallery3d.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.android.gallery3d.service.mediastore.MediaStoreUris;
import com.android.gallery3d.ui.GLView;
import com.lenovo.ms.magicruntime.RuntimeTestSupport;
import com.lenovo.ms.player.video.MovieActivity;

import java.util.ArrayList;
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
import org.robolectric.shadows.ShadowLooper;

/** The video tab of a remote device: its list comes from the synced store, and a tap plays it. */
@RunWith(RobolectricTestRunner.class)
public class VideoPageTest {
    private ActivityController<Gallery> controller;
    private Gallery gallery;

    @Before
    public void startGallery() {
        RuntimeTestSupport.bindAppServices(RuntimeEnvironment.getApplication());
        Intent device = new Intent(RuntimeEnvironment.getApplication(), Gallery.class)
                .putExtra("deviceId", "dev1").putExtra("alias", "Desk").putExtra("deviceType", "pc")
                .putExtra("token", "t").putExtra("serverURL", "http://127.0.0.1:9/")
                .putExtra("downloadServerURL", "http://127.0.0.1:9/").putExtra("lenovoId", "u");
        controller = Robolectric.buildActivity(Gallery.class, device).setup();
        gallery = controller.get();
    }

    @After
    public void destroyGallery() {
        controller.pause().stop().destroy();
        RuntimeTestSupport.unbindAppServices();
    }

    private void addVideo(String name, long taken) {
        ContentValues row = new ContentValues();
        row.put("item_id", "/movies/" + name);
        row.put("_data", "http://127.0.0.1:9/video/content?id=" + name);
        row.put("title", name);
        row.put("mime_type", "video/mp4");
        row.put("_size", 1000L);
        row.put("datetaken", taken);
        gallery.getContentResolver().insert(MediaStoreUris.buildUri("dev1", "video", "media"), row);
    }

    private void settle() {
        Looper background = gallery.getDataManager().getBackgroundLooper();
        for (int i = 0; i < 10; i++) {
            shadowOf(background).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void touch(VideoPage page, int action, Rect slot) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, slot.centerX(), slot.centerY(), 0);
        page.mainView.onTouch(event);
        event.recycle();
    }

    /** Taps the cell of index as it is shown now; returns what the page started. */
    private Intent tap(VideoPage page, int index) {
        Rect cell = page.mainView.getSlotRect(index);
        cell.offset(-page.mainView.getScrollX(), -page.mainView.getScrollY());
        touch(page, MotionEvent.ACTION_DOWN, cell);
        touch(page, MotionEvent.ACTION_UP, cell);
        return shadowOf(gallery).getNextStartedActivity();
    }

    /** Opens the device's video tab the way the photo and music tabs do, with the list still to come. */
    private VideoPage openVideos() {
        StateManager states = gallery.getStateManager();
        Bundle data = new Bundle();
        data.putString("media-path", "/remote/video/dev1/0");
        data.putBoolean("media-hide", true);
        states.switchState(states.getTopState(), VideoPage.class, data);
        return (VideoPage) states.getTopState();
    }

    /** Opens a tab of count videos named by format, laid out and scrolled to its last video. */
    private VideoPage scrolledToTheEnd(int count, String format) {
        for (int i = 0; i < count; i++)
            addVideo(String.format(format, i), 100000L - i);
        Bundle data = new Bundle();
        data.putString("media-path", "/remote/video/dev1/0");
        StateManager states = gallery.getStateManager();
        states.switchState(states.getTopState(), VideoPage.class, data);
        VideoPage page = (VideoPage) states.getTopState();
        page.mainView.layout(0, 118, 480, 800);
        settle();
        page.mainView.makeSlotVisible(count - 1);
        settle();
        return page;
    }

    @Test
    public void aDevicesVideosAreListedAndATapPlaysThem() {
        addVideo("old.mp4", 1000L);
        addVideo("new.mp4", 3000L);
        addVideo("mid.mp4", 2000L);
        VideoPage waiting = openVideos();

        // the device's video list has arrived: the page shows it
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.lenovo.leos.dc.portal.intent.action.GET_MEDIA_VIDEO_END"));
        ShadowLooper.idleMainLooper();
        VideoPage page = (VideoPage) gallery.getStateManager().getTopState();
        assertNotSame(waiting, page);
        assertEquals("/remote/video/dev1/0", page.getData().getString("media-path"));
        page.mainView.layout(0, 118, 480, 800);
        settle();

        Intent play = tap(page, 1);

        assertEquals(MovieActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("com.lenovo.ms.renderserver.intent.action.LaunchPlayer", play.getAction());
        assertEquals("remoteview", play.getStringExtra("launchMode"));
        assertEquals("video/*", play.getType());
        ArrayList<Uri> streams = play.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(Arrays.asList(Uri.parse("http://127.0.0.1:9/video/content?id=new.mp4"),
                Uri.parse("http://127.0.0.1:9/video/content?id=mid.mp4"),
                Uri.parse("http://127.0.0.1:9/video/content?id=old.mp4")), streams);
        assertEquals(Arrays.asList("/movies/new.mp4", "/movies/mid.mp4", "/movies/old.mp4"),
                play.getStringArrayListExtra("title"));
        assertEquals(1, play.getIntExtra("index", -1));
    }

    @Test
    public void whileTheListIsFetchedAHintShowsAndAFailedFetchShowsTheEmptyPage() {
        VideoPage page = openVideos();
        assertEquals(GLView.INVISIBLE, page.hintView.getVisibility());
        assertEquals(GLView.INVISIBLE, page.emptyView.getVisibility());

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(GLView.VISIBLE, page.hintView.getVisibility());

        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.lenovo.leos.dc.portal.intent.action.GET_MEDIA_VIDEO_FAILED"));
        ShadowLooper.idleMainLooper();
        assertEquals(GLView.INVISIBLE, page.hintView.getVisibility());
        assertEquals(GLView.VISIBLE, page.emptyView.getVisibility());
        assertSame(page, gallery.getStateManager().getTopState());
    }

    @Test
    public void thePlayerGetsTheLoadedWindowAndAnIndexInsideIt() {
        VideoPage page = scrolledToTheEnd(100, "v%03d.mp4");

        Intent play = tap(page, 98);

        ArrayList<Uri> streams = play.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertTrue(streams.size() < 100);
        int index = play.getIntExtra("index", -1);
        assertEquals(Uri.parse("http://127.0.0.1:9/video/content?id=v098.mp4"), streams.get(index));
        assertEquals(Uri.parse("http://127.0.0.1:9/video/content?id=v099.mp4"), streams.get(streams.size() - 1));
    }

    @Test
    public void aTapWhileEarlierVideosStillLoadTellsThePlayerTheTappedVideosPlace() {
        VideoPage page = scrolledToTheEnd(1100, "v%04d.mp4");
        // back up the list: the first 100 videos are fetched again, and the tap comes before they are
        page.mainView.makeSlotVisible(109);

        Intent play = tap(page, 112);

        ArrayList<Uri> streams = play.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        int index = play.getIntExtra("index", -1);
        assertEquals(Uri.parse("http://127.0.0.1:9/video/content?id=v0112.mp4"), streams.get(index));
    }
}
