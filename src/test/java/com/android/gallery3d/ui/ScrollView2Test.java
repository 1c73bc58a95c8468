package com.android.gallery3d.ui;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A grid of N cells shows the cells its size and scroll position cover, and maps taps to cells. */
@RunWith(RobolectricTestRunner.class)
public class ScrollView2Test {
    private final List<String> calls = new ArrayList<String>();

    private ScrollView2 grid(int count) {
        ScrollView2 view = new ScrollView2(RuntimeEnvironment.getApplication());
        view.setSlotSize(100, 100);
        view.setSlotGaps(10, 5);
        view.setSlotCount(count);
        view.setListener(new ScrollView2.ScrollListener() {
            @Override
            public void onItemSelected(int index) {
                calls.add("tap " + index);
            }

            @Override
            public void onScrollProgress(int position, int limit) {
                calls.add("scroll " + position + "/" + limit);
            }
        });
        view.layout(0, 0, 450, 800);
        return view;
    }

    private static void touch(ScrollView2 view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouch(event);
        event.recycle();
    }

    @Test
    public void visibleRangeFollowsSizeAndScroll() {
        ScrollView2 view = grid(100);
        // 4 columns of 110 px within 450 - 2 * 5; rows of 110 px: 8 rows touch 800 px.
        assertEquals(0, view.getVisibleStart());
        assertEquals(32, view.getVisibleEnd());

        view.setScrollPosition(230);
        assertEquals(8, view.getVisibleStart());
        assertEquals(40, view.getVisibleEnd());
        // 25 rows of 110 px less the last gap, plus the margins, less the 800 px shown.
        view.setScrollPosition(99999);
        assertEquals(java.util.Arrays.asList("scroll 230/1950", "scroll 1950/1950"), calls);
        assertEquals(100, view.getVisibleEnd());
    }

    @Test
    public void tapHitsTheCellUnderTheFingerAfterScrolling() {
        ScrollView2 view = grid(100);
        view.setScrollPosition(230);
        calls.clear();

        // y 20 + 230 is row 2 (225..325), x 170 is column 1 (115..215).
        touch(view, MotionEvent.ACTION_DOWN, 170, 20);
        touch(view, MotionEvent.ACTION_UP, 170, 20);

        assertEquals(java.util.Arrays.asList("tap 9"), calls);
    }

    @Test
    public void smallerCountPullsTheScrollBack() {
        ScrollView2 view = grid(100);
        view.setScrollPosition(1950);
        view.setSlotCount(20);
        // 5 rows fit in 800 px, nothing left to scroll.
        assertEquals(0, view.getVisibleStart());
        assertEquals(20, view.getVisibleEnd());
    }
}
