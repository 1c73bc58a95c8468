package com.android.gallery3d.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.data.RemoteImage;
import com.android.gallery3d.data.TestServices;
import com.android.gallery3d.service.mediastore.MediaStoreUris;
import com.sun.net.httpserver.HttpServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Gallery's SYNC_DATA request syncs the remote device's photo list into the remote media store. */
@RunWith(RobolectricTestRunner.class)
public class SyncDataReceiverTest {

  private HttpServer server;

  @After
  public void tearDown() {
    server.stop(0);
  }

  @Test
  public void aSyncRequestFetchesTheDevicePhotosIntoTheStore() throws Exception {
    List<String> requests = new CopyOnWriteArrayList<String>();
    server = PhotoSyncWorkerTest.startDeviceServer(requests, new int[] {200});
    Application app = RuntimeEnvironment.getApplication();
    String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";

    // The photo tab shows the device's set while its list is fetched.
    MediaSet photos = new TestServices().getDataManager().getMediaSet("/remote/image/tv9");
    long version = photos.getDataVersion();
    assertEquals(0, photos.getSubMediaSetCount());

    // As Gallery.sendSyncBroadcast("photo") sends it.
    Intent request = new Intent("com.lenovo.ms.intent.action.SYNC_DATA");
    request.putExtra("deviceId", "tv9");
    request.putExtra("deviceType", "tv");
    request.putExtra("alias", "Living room");
    request.putExtra("token", "tok");
    request.putExtra("isSyncFromCloud", false);
    request.putExtra("serverURL", url);
    request.putExtra("type", "photo");
    app.sendBroadcast(request);
    shadowOf(Looper.getMainLooper()).idle();

    Cursor c = null;
    for (int i = 0; i < 100; i++) {
      c = app.getContentResolver().query(MediaStoreUris.buildUri("tv9", "images", "media"),
          new String[] {"item_id", "bucket_display_name", "orientation", "description", "_data"},
          null, null, "item_id");
      if (c.getCount() == 2) {
        break;
      }
      c.close();
      Thread.sleep(50);
    }
    try {
      assertEquals(2, c.getCount());
      c.moveToFirst();
      assertEquals("p1", c.getString(0));
      assertEquals("Trip", c.getString(1));
      assertEquals(90, c.getInt(2));
      assertTrue(c.getString(3), c.getString(3).startsWith(url + "photo/thumbnail?deviceid=tv9&id=p1&"));
      assertTrue(c.getString(4), c.getString(4).startsWith(url + "photo/content"));
    } finally {
      c.close();
    }
    // the store's change reaches the set: one album with the two photos
    for (int i = 0; i < 100 && photos.getDataVersion() == version; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    assertEquals(1, photos.getSubMediaSetCount());
    MediaSet trip = photos.getSubMediaSet(0);
    assertEquals("Trip", trip.getName());
    List<MediaItem> items = trip.getMediaItems(0, 10);
    assertEquals(2, items.size());
    assertTrue(items.get(0) instanceof RemoteImage);
    assertEquals(90, ((RemoteImage) items.get(items.get(0).getName().equals("one") ? 0 : 1)).getRotation());
    assertTrue(requests.toString(),
        requests.contains("/photo/browse?token=tok&deviceid=tv9&parent=a+1&start=0&count=500"));
    boolean begun = false;
    // a copy: the sync thread may still be sending broadcasts
    for (Intent i : new java.util.ArrayList<Intent>(shadowOf(app).getBroadcastIntents())) {
      begun |= "com.lenovo.leos.dc.portal.intent.action.GET_MEDIA_PHOTO_BEGIN".equals(i.getAction());
    }
    assertTrue(begun);
  }
}
