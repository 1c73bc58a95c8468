package com.lenovo.ms.show.video.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.magicruntime.RuntimeTestSupport;
import com.lenovo.ms.player.video.MovieActivity;
import com.lenovo.ms.webserver.service.TestMediaProvider;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {

    private ActivityController<VideoListActivity> controller;

    /** The test media store, with no volume being scanned. */
    public static class IdleScannerMediaProvider extends TestMediaProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if ("media_scanner".equals(uri.getLastPathSegment())) {
                return new MatrixCursor(new String[] {"volume"});
            }
            return super.query(uri, projection, selection, args, sort);
        }
    }

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(IdleScannerMediaProvider.class, "media");
        // the device popup of the list binds the runtime like every player screen
        RuntimeTestSupport.bindAppServices(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        RuntimeTestSupport.unbindAppServices();
    }

    private static void addVideo(int id, String name) {
        ContentValues row = new ContentValues();
        row.put("_id", id);
        row.put("_data", "/sdcard/DCIM/" + name);
        row.put("_display_name", name);
        row.put("title", name);
        row.put("mime_type", "video/mp4");
        row.put("duration", 61000L);
        row.put("_size", 1000L);
        row.put("bucket_id", "1");
        row.put("date_modified", 1000L + id);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
    }

    private VideoListActivity open() throws Exception {
        controller = Robolectric.buildActivity(VideoListActivity.class).setup();
        final VideoListActivity activity = controller.get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.loadState == 1;
            }
        });
        return activity;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    private static void tap(View cell) {
        long now = SystemClock.uptimeMillis();
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void listsTheStoredVideosAndATapPreviewsThem() throws Exception {
        addVideo(1, "first.mp4");
        addVideo(2, "second.mp4");
        VideoListActivity activity = open();

        GridView grid = (GridView) activity.findViewById(R.id.grid);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.no_video).getVisibility());

        View cell = grid.getAdapter().getView(0, null, grid);
        tap(cell);

        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovieActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("com.lenovo.ms.player.intent.action.MEDIA_PREVIEW", preview.getAction());
        assertEquals("video/*", preview.getType());
        assertEquals(2, preview.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void aTapWhileANewListIsLoadedPreviewsTheShownList() throws Exception {
        addVideo(1, "first.mp4");
        addVideo(2, "second.mp4");
        VideoListActivity activity = open();
        GridView grid = (GridView) activity.findViewById(R.id.grid);
        View cell = grid.getAdapter().getView(0, null, grid);
        // a new video is stored and loaded; the grid is rebuilt only on the next message
        addVideo(3, "third.mp4");
        activity.loadVideos();

        tap(cell);

        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(2, preview.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void withoutVideosTheEmptyStateShows() throws Exception {
        VideoListActivity activity = open();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_video).getVisibility());
    }

    @Test
    public void theCameraButtonAsksForAVideoCapture() throws Exception {
        VideoListActivity activity = open();

        activity.findViewById(R.id.camera).performClick();

        assertEquals("android.media.action.VIDEO_CAPTURE", shadowOf(activity).getNextStartedActivity().getAction());
    }
}
