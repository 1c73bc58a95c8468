package com.android.gallery3d.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.gallery3d.app.AbstractGalleryActivity;
import com.android.gallery3d.app.StateManagerTest;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaPath;
import com.android.gallery3d.data.MediaSet;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A grid of sets puts a header and the cover slots of each shown set, and swaps a set that loads. */
@RunWith(RobolectricTestRunner.class)
public class SlotGridViewTest {
    private ActivityController<StateManagerTest.HostActivity> controller;
    private final List<Slot> shown = new ArrayList<Slot>();

    /** 50 sets; set i has i % 3 covers once loaded, none before; all but set 5 are loaded. */
    static class Sets implements SlotData.Source {
        SlotData.Listener listener;
        final boolean[] loaded = new boolean[50];

        Sets() {
            java.util.Arrays.fill(loaded, true);
            loaded[5] = false;
        }

        @Override
        public int getSize() {
            return 50;
        }

        @Override
        public void setDataListener(SlotData.Listener listener) {
            this.listener = listener;
        }

        @Override
        public MediaItem[] getItems(int index) {
            int n = loaded[index] ? index % 3 : 0;
            MediaItem[] items = new MediaItem[n];
            for (int i = 0; i < n; i++) items[i] = new GridView2Test.Item(index * 10 + i);
            return items;
        }

        @Override
        public MediaSet getMediaSet(int index) {
            return null;
        }

        @Override
        public void setActiveRange(int start, int end) {
        }
    }

    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
    }

    @Test
    public void putsHeaderAndCoversOfShownSetsAndSwapsALoadedSet() {
        controller = Robolectric.buildActivity(StateManagerTest.HostActivity.class).setup();
        AbstractGalleryActivity host = controller.get();
        Sets sets = new Sets();
        // Rows of 480 x 80, so 10 rows show in 800 px; the header sits 40 px below the row centre.
        SlotGridView view = new SlotGridView(host, new Overlay() {
        }, 480, 80, 0, 0, 128, 15, 40) {
            @Override
            public void putSlot(RenderLock.Offset target, RenderLock.Offset from, Slot slot) {
                shown.add(slot);
                super.putSlot(target, from, slot);
            }

            @Override
            public void removeSlot(Slot slot) {
                shown.remove(slot);
                super.removeSlot(slot);
            }
        };
        // As a page does: data and resume first, the layout comes with the first frame.
        view.setAdapter(sets);
        view.restoreVisible();
        view.layout(0, 0, 480, 800);
        // Rows 0..9 show a header each and i % 3 covers; set 5 has not loaded yet.
        assertEquals(10 + (0 + 1 + 2 + 0 + 1 + 0 + 0 + 1 + 2 + 0), shown.size());

        // Set 5 loads its 2 covers: its new entry replaces the old one.
        sets.loaded[5] = true;
        sets.listener.onItemReady(5);
        assertEquals(10 + 9, shown.size());

        // Scrolled to rows 20..29.
        view.setScrollPosition(1600);
        assertEquals(10 + (2 + 0 + 1 + 2 + 0 + 1 + 2 + 0 + 1 + 2), shown.size());

        view.clearVisible();
        assertEquals(0, shown.size());
    }
}
