package com.android.gallery3d.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.util.Base64;

import com.android.gallery3d.service.mediastore.MediaStoreUris;
import com.android.gallery3d.util.BackgroundTask;
import com.android.gallery3d.util.DataCache;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** A remote device's photo, as the photo tab gets it from the remote media store. */
@RunWith(RobolectricTestRunner.class)
public class RemoteImageTest {
    private static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAYAAACp8Z5+AAAAEklEQVR4nGP4z8DwHxkzkC4AADxAH+HggXe0AAAAAElFTkSuQmCC", 0);
    private HttpServer server;
    private final AtomicInteger thumbnailRequests = new AtomicInteger();
    private final CountDownLatch contentAsked = new CountDownLatch(1);
    private final CountDownLatch releaseContent = new CountDownLatch(1);
    private TestServices services;
    private String url;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            if (ex.getRequestURI().getPath().startsWith("/photo/thumbnail")) {
                thumbnailRequests.incrementAndGet();
            } else {
                contentAsked.countDown();
                try {
                    releaseContent.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                }
            }
            ex.sendResponseHeaders(200, PNG.length);
            OutputStream out = ex.getResponseBody();
            out.write(PNG);
            out.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        services = new TestServices();
    }

    @After
    public void tearDown() {
        releaseContent.countDown();
        server.stop(0);
    }

    /** The device's photo as the sync engine stores it, taken from its set. */
    private MediaItem photo(String deviceId) {
        ContentValues v = new ContentValues();
        v.put("item_id", "p1");
        v.put("title", "one");
        v.put("mime_type", "image/png");
        v.put("_data", url + "photo/content/one.png?id=p1");
        v.put("description", url + "photo/thumbnail?id=p1");
        v.put("bucket_id", 7);
        v.put("bucket_display_name", "Trip");
        v.put("date_modified", 1000);
        services.getContentResolver().insert(MediaStoreUris.buildUri(deviceId, "images", "media"), v);
        MediaSet photos = services.getDataManager().getMediaSet("/remote/image/" + deviceId);
        photos.getDataVersion();
        return photos.getSubMediaSet(0).getMediaItems(0, 1).get(0);
    }

    @Test
    public void theThumbnailIsDownloadedOnceThenComesFromTheCache() {
        MediaItem item = photo("d7");
        assertTrue(item instanceof RemoteImage);
        DataCache jobs = new DataCache();
        assertNotNull(jobs.submit(item.requestImage(2)).getResult());
        assertNotNull(jobs.submit(item.requestImage(2)).getResult());
        assertEquals(1, thumbnailRequests.get());
    }

    @Test
    public void aCancelledJobWaitingForTheImageStopsAtOnce() throws Exception {
        MediaItem item = photo("d8");
        DataCache jobs = new DataCache();
        BackgroundTask<Bitmap> first = jobs.submit(item.requestImage(1));
        assertTrue(contentAsked.await(5, TimeUnit.SECONDS));
        // the second job waits for the download the first one makes
        BackgroundTask<Bitmap> second = jobs.submit(item.requestImage(1));
        Thread.sleep(200);
        second.cancel();
        for (int i = 0; i < 100 && !second.isDone(); i++)
            Thread.sleep(10);
        assertTrue(second.isDone());
        assertNull(second.getResult());
        assertTrue(!first.isDone());
        releaseContent.countDown();
        first.getResult();
        assertTrue(first.isDone());
    }
}
