package com.lenovo.ms.player.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.lenovo.leos.dc.portal.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingActivityTest {

    private static final String TRACK_A = "/sdcard/Music/a.mp3";
    private static final String TRACK_B = "/sdcard/Music/b.mp3";

    private Application app;
    private MediaPlaybackService service;
    private final List<ActivityController<NowPlayingActivity>> started =
            new ArrayList<ActivityController<NowPlayingActivity>>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TRACK_A), new ShadowMediaPlayer.MediaInfo(180000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TRACK_B), new ShadowMediaPlayer.MediaInfo(200000, 0));
        service = Robolectric.buildService(MediaPlaybackService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, MediaPlaybackService.class),
                new ComponentName(app, MediaPlaybackService.class), service.onBind(new Intent()));
    }

    /** onDestroy ends each screen's album art thread and unregisters its receivers. */
    @After
    public void tearDown() {
        for (ActivityController<NowPlayingActivity> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    /** Started as MusicAlbumPage starts it, with the file list, titles, thumbnails and the index. */
    private NowPlayingActivity start(String... paths) {
        ArrayList<String> uris = new ArrayList<String>();
        ArrayList<String> titles = new ArrayList<String>();
        for (String path : paths) {
            uris.add(Uri.fromFile(new File(path)).toString());
            titles.add("Song " + path.charAt(path.length() - 5));
        }
        Intent intent = new Intent(app, NowPlayingActivity.class);
        intent.putStringArrayListExtra("contentUri", uris);
        intent.putStringArrayListExtra("title", titles);
        intent.putStringArrayListExtra("thumbUri", new ArrayList<String>(Arrays.asList(new String[paths.length])));
        intent.putExtra("index", 0);
        ActivityController<NowPlayingActivity> controller = Robolectric.buildActivity(NowPlayingActivity.class, intent).setup();
        started.add(controller);
        NowPlayingActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void command(String name) {
        app.sendBroadcast(new Intent("com.lenovo.ms.renderserver.intent.action.command." + name).setType("audio/*"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsIndexedTrackFollowsCommandsAndStopsOnEject() {
        NowPlayingActivity activity = start(TRACK_A, TRACK_B);
        assertTrue(service.isPlaying());
        assertEquals(TRACK_A, service.player.getPath());
        assertEquals("Song a", activity.title);

        // the overlay's next button
        activity.onNext();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TRACK_B, service.player.getPath());
        assertEquals("Song b", activity.title);
        assertTrue(service.isPlaying());

        command("PAUSE");
        assertFalse(service.isPlaying());
        command("RESUME");
        assertTrue(service.isPlaying());

        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, Uri.parse("file:///sdcard")));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.isPlaying());
        assertTrue(MediaPlaybackService.mediaUnmounted);
    }

    @Test
    public void missingFileShowsTheErrorText() {
        ShadowMediaPlayer.addException(DataSource.toDataSource(TRACK_A), new IOException("no such file"));
        start(TRACK_A);
        assertFalse(service.isPlaying());
        assertEquals(app.getString(R.string.msplayer_music_broken_file), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void endOfTheLastTrackStopsPlayback() {
        start(TRACK_A);
        assertTrue(service.isPlaying());
        service.next(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.isPlaying());
        assertEquals(TRACK_A, service.player.getPath());
    }
}
