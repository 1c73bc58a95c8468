package com.android.gallery3d.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.android.gallery3d.ui.ScrollView2;
import com.lenovo.ms.player.music.NowPlayingActivity;
import com.lenovo.ms.player.video.MovieActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The local file list: a tap opens each kind of file with its player or viewer. */
@RunWith(RobolectricTestRunner.class)
public class FileListPageTest {
    private ActivityController<FileListActivity> controller;
    private File folder;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        folder = new File(Environment.getExternalStorageDirectory(), "MagicShare/Receive");
        new File(folder, "old").mkdirs();
        for (String name : new String[] {"clip.mp4", "pic.jpg", "song.mp3"})
            new File(folder, name).createNewFile();
        controller = Robolectric.buildActivity(FileListActivity.class,
                new Intent().putExtra("path", folder.getAbsolutePath())).setup();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** Lays the list out as the GL thread would, and lets it load. */
    private FileListPage shown() {
        FileListActivity activity = controller.get();
        FileListPage page = (FileListPage) activity.getStateManager().getTopState();
        page.listView.layout(0, 0, 480, 800);
        Looper background = activity.getDataManager().getBackgroundLooper();
        for (int i = 0; i < 10; i++) {
            shadowOf(background).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return page;
    }

    private Intent tap(ScrollView2 view, int index) {
        Rect rect = view.getSlotRect(index);
        // apart from the last tap, so that no two taps make a double tap
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        long now = SystemClock.uptimeMillis();
        view.onTouch(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
        view.onTouch(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void opensAVideoWithTheMoviePlayerASongWithTheMusicPlayerAndAnImageWithTheGallery() {
        FileListPage page = shown();

        Intent video = tap(page.listView, 1);
        assertEquals(MovieActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("com.lenovo.ms.renderserver.intent.action.LaunchPlayer", video.getAction());
        assertEquals("remoteview", video.getStringExtra("launchMode"));
        assertEquals(Arrays.asList(Uri.fromFile(new File(folder, "clip.mp4"))),
                video.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        assertEquals(Arrays.asList("clip.mp4"), video.getStringArrayListExtra("title"));

        Intent image = tap(page.listView, 2);
        assertEquals(Gallery.class.getName(), image.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, image.getAction());
        assertEquals("file://" + new File(folder, "pic.jpg").getAbsolutePath(), image.getDataString());
        assertEquals("image/*", image.getType());

        Intent song = tap(page.listView, 3);
        assertEquals(NowPlayingActivity.class.getName(), song.getComponent().getClassName());
        assertEquals(Arrays.asList(new File(folder, "song.mp3").getAbsolutePath()),
                song.getStringArrayListExtra("contentUri"));
        assertEquals(0, song.getIntExtra("index", -1));
    }

    @Test
    public void aFolderOpensItsOwnListAndBackReturns() {
        FileListPage page = shown();
        assertNull(tap(page.listView, 0));
        StateManager states = controller.get().getStateManager();
        assertEquals("/file_local/files" + new File(folder, "old").getAbsolutePath(),
                states.getTopState().getData().getString("media-path"));
        controller.get().onBackPressed();
        assertSame(page, states.getTopState());
    }
}
