package com.android.gallery3d.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.io.File;
import java.time.Duration;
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

/** The slideshow a page opens for result 1, over a folder of this device. */
@RunWith(RobolectricTestRunner.class)
public class SlideshowPageTest {
    static final List<String> results = new ArrayList<String>();

    /** The page below the slideshow; it records the result it gets back. */
    public static class CallerPage extends ActivityState {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            results.add(requestCode + "," + resultCode + "," + data.getIntExtra("photo-index", -1));
        }
    }

    private ActivityController<StateManagerTest.HostActivity> controller;
    private StateManager states;
    private String setPath;

    @Before
    public void startGallery() throws Exception {
        results.clear();
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "slides");
        folder.mkdirs();
        for (String name : new String[] {"a.jpg", "b.jpg", "c.jpg"})
            new File(folder, name).createNewFile();
        setPath = "/file_local/files" + folder.getAbsolutePath();
        controller = Robolectric.buildActivity(StateManagerTest.HostActivity.class).setup();
        states = controller.get().getStateManager();
        states.startState(CallerPage.class, new Bundle());
    }

    @After
    public void destroyActivity() {
        controller.pause().stop().destroy();
    }

    /** With the data the photo page's menu sends (MenuItemClickListener, action 0). */
    private SlideshowPage startSlideshow(int index, boolean repeat) {
        Bundle data = new Bundle();
        data.putString("media-set-path", setPath);
        data.putInt("photo-index", index);
        data.putBoolean("repeat", repeat);
        states.startStateForResult(SlideshowPage.class, 1, data);
        return (SlideshowPage) states.getTopState();
    }

    private static void waitOneSlide() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SlideshowPage.SLIDE_DELAY));
    }

    @Test
    public void aRepeatingSlideshowWrapsAroundAndBackReturnsTheIndexShown() {
        SlideshowPage slideshow = startSlideshow(1, true);
        assertEquals(1, slideshow.index);

        waitOneSlide();
        assertEquals(2, slideshow.index);
        waitOneSlide();
        assertEquals(0, slideshow.index);

        controller.get().onBackPressed();
        assertTrue(states.getTopState() instanceof CallerPage);
        assertEquals(Arrays.asList("1," + Activity.RESULT_OK + ",0"), results);
    }

    @Test
    public void withoutRepeatTheSlideshowClosesAfterTheLastItemAndPausesWithTheActivity() {
        SlideshowPage slideshow = startSlideshow(1, false);

        controller.pause();
        waitOneSlide();
        assertEquals(1, slideshow.index);
        controller.resume();

        waitOneSlide();
        assertSame(slideshow, states.getTopState());
        waitOneSlide();
        assertTrue(states.getTopState() instanceof CallerPage);
        assertEquals(Arrays.asList("1," + Activity.RESULT_OK + ",2"), results);
    }
}
