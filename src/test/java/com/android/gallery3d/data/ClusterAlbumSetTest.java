package com.android.gallery3d.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.provider.MediaStore;

import com.android.gallery3d.app.ClusterPathUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The photo sets that cluster, group and filter the items of another set. */
@RunWith(RobolectricTestRunner.class)
public class ClusterAlbumSetTest {
    private static final long T = 1300000000000L;
    private static final long MINUTE = 60 * 1000L;
    private TestServices services;

    // each test clusters its own album (bucket): paths are process-wide
    @Before
    public void setUp() {
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
        services = new TestServices();
    }

    private void photo(int id, long taken, double lat, double lng, String mime, int bucket) {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        v.put("title", "p" + id);
        v.put("mime_type", mime);
        v.put("datetaken", taken);
        v.put("latitude", lat);
        v.put("longitude", lng);
        v.put("_data", "/sdcard/DCIM/p" + id + ".jpg");
        v.put("bucket_id", bucket);
        v.put("bucket_display_name", "Camera");
        services.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
    }

    private static String titles(MediaSet album) {
        StringBuilder sb = new StringBuilder();
        for (MediaItem item : album.getMediaItems(0, 100))
            sb.append(item.getName()).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void timeClustersBreakAtDistanceAndMergeSmallOnes() {
        photo(1, T, 48.85, 2.35, "image/jpeg", 201);             // Paris
        photo(2, T + MINUTE, 48.85, 2.35, "image/jpeg", 201);
        photo(3, T + 2 * MINUTE, 48.86, 2.35, "image/jpeg", 201);
        photo(4, T + 3 * MINUTE, 51.5, -0.12, "image/jpeg", 201); // London, far from Paris
        photo(5, T + 4 * MINUTE, 51.5, -0.12, "image/jpeg", 201);
        photo(6, T - 10 * 24 * 60 * MINUTE, 48.85, 2.35, "image/jpeg", 201); // long before, alone

        MediaSet clusters = services.getDataManager().getMediaSet(
                ClusterPathUtils.buildClusterPath("/local/image/201", 2));
        clusters.getDataVersion();
        // newest first; a far place starts a cluster; the lone old photo is too small a cluster
        // and joins the small one before it
        assertEquals(2, clusters.getSubMediaSetCount());
        assertEquals("p5 p4", titles(clusters.getSubMediaSet(0)));
        assertEquals("p3 p2 p1 p6", titles(clusters.getSubMediaSet(1)));
        assertTrue(clusters.getSubMediaSet(0).getName().length() > 0);
        assertEquals("/cluster/{/local/image/201}/time/1",
                clusters.getSubMediaSet(1).getPath().toString());
    }

    @Test
    public void tagGroupsByTypeAndFilterKeepsTheType() {
        photo(1, T, 0, 0, "image/png", 202);
        photo(2, T + MINUTE, 0, 0, "image/jpeg", 202);
        photo(3, T + 2 * MINUTE, 0, 0, null, 202);
        DataManager dm = services.getDataManager();

        MediaSet groups = dm.getMediaSet(ClusterPathUtils.buildClusterPath("/local/image/202", 8));
        groups.getDataVersion();
        assertEquals(3, groups.getSubMediaSetCount());
        assertEquals("image/jpeg", groups.getSubMediaSet(0).getName());
        assertEquals("image/png", groups.getSubMediaSet(1).getName());
        assertEquals("p3", titles(groups.getSubMediaSet(2)));

        MediaSet images = dm.getMediaSet("/filter/mediatype/2/{/local/image/202}");
        images.getDataVersion();
        assertEquals("p3 p2 p1", titles(images));
        MediaSet audio = dm.getMediaSet("/filter/mediatype/8/{/local/image/202}");
        audio.getDataVersion();
        assertEquals(0, audio.getMediaItemCount());
    }
}
