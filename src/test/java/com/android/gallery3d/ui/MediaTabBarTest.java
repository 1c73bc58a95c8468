package com.android.gallery3d.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaTabBarTest {

    static boolean touch(GLView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        boolean handled = view.onTouch(event);
        event.recycle();
        return handled;
    }

    static void tap(GLView view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void tabsSplitTheWidthAndReportTheirIndex() {
        Context context = RuntimeEnvironment.getApplication();
        MediaTabBar bar = new MediaTabBar(context);
        final List<Integer> selected = new ArrayList<Integer>();
        bar.setListener(new MediaTabBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                selected.add(index);
            }
        });
        bar.layout(0, 0, 480, 60);
        assertEquals(0, bar.getPhotoBounds().left);
        assertEquals(120, bar.getMusicBounds().left);
        assertEquals(240, bar.getVideoBounds().left);
        assertEquals(360, bar.getFileBounds().left);

        tap(bar, 130, 20);
        tap(bar, 10, 20);
        assertEquals(2, (int) selected.get(0));
        assertEquals(0, (int) selected.get(1));
    }

    @Test
    public void pressReleasedOutsideIsNoClickAndNoListenerChangesNothing() {
        Context context = RuntimeEnvironment.getApplication();
        MediaTabBar bar = new MediaTabBar(context);
        final List<Integer> selected = new ArrayList<Integer>();
        bar.layout(0, 0, 480, 60);
        // no listener: a tap is ignored
        tap(bar, 10, 20);
        bar.setListener(new MediaTabBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                selected.add(index);
            }
        });
        // down on the photo tab, up on the music tab: the photo tab keeps the gesture
        assertTrue(touch(bar, MotionEvent.ACTION_DOWN, 10, 20));
        touch(bar, MotionEvent.ACTION_UP, 200, 20);
        assertTrue(selected.isEmpty());
        // below the 48-pixel tabs nobody takes the touch
        assertFalse(touch(bar, MotionEvent.ACTION_DOWN, 10, 55));
    }

    @Test
    public void titleBarSettingButtonReportsAction1() {
        Context context = RuntimeEnvironment.getApplication();
        TitleBarView titleBar = new TitleBarView(context);
        final List<Integer> actions = new ArrayList<Integer>();
        titleBar.setListener(new TitleBarView.TitleBarListener() {
            @Override
            public void onAction(int action) {
                actions.add(action);
            }
        });
        titleBar.setTitle("Photos");
        titleBar.layout(0, 0, 480, 60);
        tap(titleBar, 100, 30);
        assertTrue(actions.isEmpty());
        tap(titleBar, 450, 30);
        assertEquals(1, (int) actions.get(0));
    }
}
