package com.android.gallery3d.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.os.Looper;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaPath;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.ui.AlbumSlotView;
import com.android.gallery3d.ui.SlotData;
import com.android.gallery3d.util.DataCache;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The loaders fill the window their listener asks for, on the data thread, and report it on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class PhotoDataCacheTest {
    private ActivityController<StateManagerTest.HostActivity> controller;
    private AbstractGalleryActivity host;
    private final List<String> events = new ArrayList<String>();

    static class Item extends MediaItem {
        Item(MediaPath path) {
            super(path, nextVersionNumber());
        }

        @Override
        public DataCache.Job<Bitmap> requestImage(int type) {
            return null;
        }

        @Override
        public String getBitmapKey() {
            return getPath().toString();
        }

        @Override
        public DataCache.Job<BitmapRegionDecoder> requestLargeImage() {
            return null;
        }
    }

    /** A set of items, or of sub sets when given some. */
    static class Album extends MediaSet {
        final List<MediaItem> items = new ArrayList<MediaItem>();
        final List<MediaSet> sets = new ArrayList<MediaSet>();

        Album(String path, int count) {
            super(MediaPath.fromString(path), nextVersionNumber());
            for (int i = 0; i < count; i++)
                items.add(new Item(MediaPath.fromString(path + "/" + i)));
        }

        @Override
        public int getMediaItemCount() {
            return items.size();
        }

        @Override
        public ArrayList<MediaItem> getMediaItems(int start, int count) {
            return new ArrayList<MediaItem>(items.subList(start, Math.min(start + count, items.size())));
        }

        @Override
        public int getSubMediaSetCount() {
            return sets.size();
        }

        @Override
        public MediaSet getSubMediaSet(int index) {
            return sets.get(index);
        }
    }

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(StateManagerTest.HostActivity.class).setup();
        host = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private void settle() {
        Looper background = host.getDataManager().getBackgroundLooper();
        for (int i = 0; i < 10; i++) {
            shadowOf(background).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void itemCacheLoadsTheActiveWindow() {
        Album album = new Album("/test/album", 150);
        PhotoDataCache cache = new PhotoDataCache(host, album);
        cache.setChangeListener(new AlbumSlotView.SlotViewListener() {
            public void onSizeChanged(int size) {
                events.add("size " + size);
            }

            public void onContentChanged(int index) {
                events.add("item " + index);
            }
        });
        cache.setLoadListener(new LoadStateListener() {
            public void onLoadStarted() {
                events.add("started");
            }

            public void onLoadFinished() {
                events.add("finished");
            }
        });

        cache.start();
        settle();
        assertEquals(150, cache.size());
        cache.setActiveRange(100, 103);
        settle();

        assertEquals(java.util.Arrays.asList("started", "size 150", "finished",
                "started", "item 100", "item 101", "item 102", "finished"), events);
        assertSame(album.items.get(101), cache.getItem(101));
    }

    @Test(expected = IllegalArgumentException.class)
    public void itemOutsideTheWindowIsRefused() {
        PhotoDataCache cache = new PhotoDataCache(host, new Album("/test/album", 10));
        cache.start();
        settle();
        cache.setActiveRange(0, 5);
        cache.getItem(5);
    }

    @Test
    public void setLoaderReportsSizeAndCoversOfTheActiveRange() {
        Album root = new Album("/test/root", 0);
        for (int i = 0; i < 6; i++)
            root.sets.add(new Album("/test/root/" + i, 2));
        SlidingWindowLoader loader = new SlidingWindowLoader(host, root, 4);
        loader.setDataListener(new SlotData.Listener() {
            public void onSizeChanged(int size) {
                events.add("size " + size);
            }

            public void onItemReady(int index) {
                events.add("ready " + index);
            }
        });

        loader.resume();
        settle();
        loader.setActiveRange(2, 4);
        settle();

        assertEquals(java.util.Arrays.asList("size 6", "ready 2", "ready 3"), events);
        assertSame(root.sets.get(3), loader.getMediaSet(3));
        assertSame(((Album) root.sets.get(3)).items.get(0), loader.getItems(3)[0]);
    }
}
