package com.android.gallery3d.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.os.Looper;

import com.android.gallery3d.app.AbstractGalleryActivity;
import com.android.gallery3d.app.StateManagerTest;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaPath;
import com.android.gallery3d.util.DataCache;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A grid given N items puts a slot on each shown cell, and moves them as it scrolls. */
@RunWith(RobolectricTestRunner.class)
public class GridView2Test {
    private ActivityController<StateManagerTest.HostActivity> controller;
    private AbstractGalleryActivity host;
    /** The slots the view shows, by name ("AlbumDisplayItem[i]"), with their cell centres. */
    private final Map<String, String> shown = new LinkedHashMap<String, String>();
    private final List<String> ranges = new ArrayList<String>();
    private final Source source = new Source(100);

    static class Item extends MediaItem {
        Item(int i) {
            super(MediaPath.fromString("/test/item/" + i), nextVersionNumber());
        }

        @Override
        public DataCache.Job<Bitmap> requestImage(int type) {
            return new DataCache.Job<Bitmap>() {
                @Override
                public Bitmap run(DataCache.JobContext jc) {
                    return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                }
            };
        }

        @Override
        public String getBitmapKey() {
            return null;
        }

        @Override
        public DataCache.Job<BitmapRegionDecoder> requestLargeImage() {
            return null;
        }
    }

    /** N items; records the active ranges the grid asks for. */
    class Source implements AlbumSlotView.SlotViewSource {
        int count;
        AlbumSlotView.SlotViewListener listener;

        Source(int count) {
            this.count = count;
        }

        @Override
        public MediaItem getItem(int index) {
            return new Item(index);
        }

        @Override
        public void setActiveRange(int start, int end) {
            ranges.add(start + ".." + end);
        }

        @Override
        public void setChangeListener(AlbumSlotView.SlotViewListener listener) {
            this.listener = listener;
        }

        @Override
        public int size() {
            return count;
        }
    }

    private GridView2 grid;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(StateManagerTest.HostActivity.class).setup();
        host = controller.get();
        // 100 px cells, 10 px apart, 5 px margin: 4 columns in 450 px, 8 rows touch 800 px.
        grid = new GridView2(host, 100, 100, 10, 5, 0, false, false) {
            @Override
            public void putSlot(RenderLock.Offset target, RenderLock.Offset from, Slot slot) {
                shown.put(slot.toString(), (int) target.x + "," + (int) target.y);
                super.putSlot(target, from, slot);
            }

            @Override
            public void removeSlot(Slot slot) {
                assertTrue("removed a slot not shown: " + slot, shown.remove(slot.toString()) != null);
                super.removeSlot(slot);
            }
        };
        grid.setBackground(new Overlay() {
        });
        grid.setAdapter(source);
        grid.layout(0, 0, 450, 800);
    }

    @After
    public void tearDown() {
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
    }

    private void assertShown(int start, int end) {
        List<String> expected = new ArrayList<String>();
        for (int i = start; i < end; i++) expected.add("AlbumDisplayItem[" + i + "]");
        assertEquals(new java.util.TreeSet<String>(expected), new java.util.TreeSet<String>(shown.keySet()));
    }

    @Test
    public void putsTheShownSlotsAndMovesThemWhenScrolled() {
        // Nothing is put before the page resumes the grid; the cache window is already asked for.
        assertShown(0, 0);
        assertEquals("[0..64]", ranges.toString());
        grid.resume();
        assertShown(0, 32);
        // Item 5 is in row 1, column 1: its centre is 5 + 110 + 50 on both axes.
        assertEquals("165,165", shown.get("AlbumDisplayItem[5]"));

        grid.setScrollPosition(230);
        assertShown(8, 40);
        // The window [0, 64) still covers the rows shown.
        assertEquals("[0..64]", ranges.toString());

        grid.setScrollPosition(99999);
        assertShown(68, 100);
        // Centred on the shown range and clamped to the 100 items.
        assertEquals("[0..64, 36..100]", ranges.toString());
        assertEquals("165,2695", shown.get("AlbumDisplayItem[97]"));

        grid.pause();
        assertShown(0, 0);
    }

    @Test
    public void loadsThatFinishAfterAPauseAreDropped() throws InterruptedException {
        grid.resume();
        grid.pause();
        // The thumbnail jobs of the shown slots end on the job threads; their results reach the
        // main thread after the slots were released.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        grid.resume();
        assertShown(0, 32);
    }

    @Test
    public void aChangedItemOrCountIsShownAgain() {
        grid.resume();
        // An item of a shown cell changed: its slot is swapped for a new one.
        source.listener.onContentChanged(3);
        assertShown(0, 32);
        // Fewer items: only the cells that are left are shown.
        source.count = 10;
        source.listener.onSizeChanged(10);
        assertShown(0, 10);
    }
}
