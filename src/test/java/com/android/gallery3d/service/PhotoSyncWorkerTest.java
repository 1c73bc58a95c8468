package com.android.gallery3d.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.android.gallery3d.service.mediastore.MediaStoreUris;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of a photo sync: version check and failure. */
@RunWith(RobolectricTestRunner.class)
public class PhotoSyncWorkerTest {

  private HttpServer server;
  private final List<String> requests = new ArrayList<String>();
  private final int[] versionStatus = {200};
  private final List<String> finished = new ArrayList<String>();

  @Before
  public void setUp() throws Exception {
    server = startDeviceServer(requests, versionStatus);
    SyncWorker.setListener((deviceId, mediaType) -> finished.add(deviceId + "/" + mediaType));
  }

  /**
   * A device web server on 127.0.0.1: /photo/version, the album list (parent=/album/) with one
   * album "Trip" and its two photos p1, p2.
   */
  static HttpServer startDeviceServer(final List<String> requests, final int[] versionStatus)
      throws Exception {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", (HttpExchange ex) -> {
      String query = ex.getRequestURI().getRawQuery();
      requests.add(ex.getRequestURI().getPath() + "?" + query);
      String body;
      int status = 200;
      if (ex.getRequestURI().getPath().equals("/photo/version")) {
        status = versionStatus[0];
        body = "{\"result\":0,\"version\":\"7\"}";
      } else if (query.contains("parent=/album/")) {
        body = "{\"result\":0,\"total_containers_count\":1,\"containers\":"
            + "[{\"id\":\"a 1\",\"title\":\"Trip\",\"sub_items_count\":2}]}";
      } else {
        body = "{\"result\":0,\"total_items_count\":2,\"items\":["
            + "{\"id\":\"p1\",\"filename\":\"one.jpg\",\"filesize\":10,\"mimetype\":\"image/jpeg\","
            + "\"title\":\"one\",\"orientation\":\"90\"},"
            + "{\"id\":\"p2\",\"filename\":\"two.jpg\",\"filesize\":20,\"mimetype\":\"image/jpeg\","
            + "\"title\":\"two\"}]}";
      }
      byte[] bytes = body.getBytes("UTF-8");
      ex.sendResponseHeaders(status, bytes.length);
      OutputStream out = ex.getResponseBody();
      out.write(bytes);
      out.close();
    });
    server.start();
    return server;
  }

  @After
  public void tearDown() {
    server.stop(0);
  }

  private PhotoSyncWorker worker(Application app) {
    DeviceInfo device = new DeviceInfo();
    device.deviceId = "dev1";
    device.name = "Tablet";
    String url = "http://127.0.0.1:" + server.getAddress().getPort();
    device.address = url;
    return new PhotoSyncWorker(app, device, "tok", url, null, null, false);
  }

  private List<String> broadcasts(Application app) {
    List<String> actions = new ArrayList<String>();
    for (Intent i : shadowOf(app).getBroadcastIntents()) {
      actions.add(i.getAction());
    }
    return actions;
  }

  @Test
  public void anUnchangedVersionIsNotSyncedAgain() {
    Application app = RuntimeEnvironment.getApplication();
    worker(app).run();
    assertEquals("[dev1/photo]", finished.toString());

    requests.clear();
    worker(app).run();
    assertEquals("[/photo/version?token=tok&parent=%2F]", requests.toString());
    assertTrue(broadcasts(app).contains(
        "com.lenovo.leos.dc.portal.intent.action.GET_MEDIA_PHOTO_END"));
    Cursor c = app.getContentResolver().query(MediaStoreUris.buildUri("dev1", "images", "media"),
        null, null, null, null);
    assertEquals(2, c.getCount());
    c.close();
  }

  @Test
  public void aFailingVersionFetchBroadcastsFailedAndKeepsTheStore() {
    Application app = RuntimeEnvironment.getApplication();
    versionStatus[0] = 500;
    worker(app).run();

    assertTrue(broadcasts(app).contains(
        "com.lenovo.leos.dc.portal.intent.action.GET_MEDIA_PHOTO_FAILED"));
    assertEquals(1, requests.size());
    Cursor c = app.getContentResolver().query(MediaStoreUris.buildUri("dev1", "images", "media"),
        null, null, null, null);
    assertEquals(0, c.getCount());
    c.close();
  }
}
