package com.lenovo.ms.webserver.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.lenovo.ms.renderserver.LocalPlayerReceiver;
import com.lenovo.ms.renderserver.player.PlayerState;
import com.lenovo.ms.renderserver.playlist.PlayListManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Starts the web server the way the runtime does (bind with action com.lenovo.ms.webserver.START)
 * and talks HTTP to it on 127.0.0.1 at a free port given through the web_server_* settings.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServerServiceTest {

    private Application app;
    private ServiceController<WebServerService> controller;
    private String base;

    @Before
    public void startLikeTheRuntime() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File storage = Environment.getExternalStorageDirectory();
        ShadowStatFs.registerStats(storage, 1000, 1000, 1000);
        Robolectric.setupContentProvider(TestMediaProvider.class, "media");

        ServerTestSupport.prepareDeviceServer(app);

        ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = free.getLocalPort();
        free.close();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("web_server_host", "127.0.0.1").putInt("web_server_port", port).commit();
        base = "http://127.0.0.1:" + port;

        Intent start = new Intent("com.lenovo.ms.webserver.START").setPackage(app.getPackageName());
        controller = Robolectric.buildService(WebServerService.class, start).create();
        IBinder binder = controller.get().onBind(start);
        assertNotNull(IWebServerService.Stub.asInterface(binder));
        // the server thread starts the server 100 ms (device clock) after creation
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitForServer();
    }

    @After
    public void stop() {
        controller.destroy();
    }

    private void waitForServer() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            try {
                ((HttpURLConnection) new URL(base + "/").openConnection()).getResponseCode();
                return;
            } catch (java.io.IOException e) {
                Thread.sleep(100);
            }
        }
        throw new AssertionError("web server did not start");
    }

    private String request(String method, String path, String type, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", type);
            OutputStream out = c.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        assertEquals(200, c.getResponseCode());
        InputStream in = c.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            bytes.write(buf, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8").trim();
    }

    private static JSONObject json(String text) throws Exception {
        return new JSONObject(text.startsWith("[") ? text.substring(1, text.length() - 1) : text);
    }

    @Test
    public void libraryServesTheMediaStore() throws Exception {
        ContentValues song = new ContentValues();
        song.put("_data", "/sdcard/Music/first.mp3");
        song.put("_display_name", "first.mp3");
        song.put("title", "First");
        song.put("artist", "Someone");
        song.put("date_added", 1000L);
        song.put("duration", 215000L);
        song.put("_size", 4096L);
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);

        JSONObject version = json(request("GET", "/v1/library/music/version", null, null));
        assertEquals(0, version.getInt("result"));
        assertEquals("1001", version.getString("version"));

        JSONObject browse = json(request("GET", "/v1/library/music/browse?parent=/all/&start=0&count=10", null, null));
        assertEquals(0, browse.getInt("result"));
        JSONObject item = browse.getJSONArray("items").getJSONObject(0);
        assertEquals("first.mp3", item.getString("filename"));
        assertEquals(215, item.getInt("duration"));
    }

    @Test
    public void musicContentServesARangeEndingPastTheFileUpToItsLastByte() throws Exception {
        byte[] sound = new byte[3000];
        Arrays.fill(sound, 1000, 3000, (byte) 7);
        File mp3 = new File(Environment.getExternalStorageDirectory(), "Music/song.mp3");
        mp3.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(mp3);
        out.write(sound);
        out.close();
        ContentValues song = new ContentValues();
        song.put("_data", mp3.getAbsolutePath());
        String id = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song)
                .getLastPathSegment();

        // a player seeking to byte 1000 asks for a chunk that ends past the last byte
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/v1/library/music/content?id=" + id).openConnection();
        c.setRequestProperty("Range", "bytes=1000-999999");
        assertEquals(206, c.getResponseCode());
        assertEquals("bytes 1000-2999/3000", c.getHeaderField("Content-Range").trim());
        assertArrayEquals(Arrays.copyOfRange(sound, 1000, 3000), c.getInputStream().readAllBytes());
    }

    @Test
    public void deviceServletReturnsTheLocalDevice() throws Exception {
        JSONObject local = json(request("GET", "/v1/device/localdevice", null, null));
        assertEquals(0, local.getInt("result"));
        assertTrue(local.getJSONObject("data").getJSONObject("device").has("deviceId"));
    }

    @Test
    public void clipboardPastePullsTheFileIntoTheReceiveFolder() throws Exception {
        File source = new File(Environment.getExternalStorageDirectory(), "Documents/note.txt");
        source.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(source);
        out.write("shared text".getBytes("UTF-8"));
        out.close();

        String body = "{\"content_type\":\"file\",\"source_device_id\":\"peer\",\"items\":[{\"a\":\""
                + source.getAbsolutePath() + "\",\"b\":\"note.txt\",\"c\":11,\"d\":\"2026-01-01\"}]}";
        JSONObject paste = json(request("POST", "/v1/clipboard/paste?taskid=t1&deviceid=peer",
                "application/json", body));
        assertEquals(0, paste.getInt("result"));
        assertEquals(1, paste.getInt("total_items"));

        File received = new File(Environment.getExternalStorageDirectory(), "MagicShare/Receive/note.txt");
        JSONObject progress = null;
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            progress = json(request("GET", "/v1/clipboard/progress?taskid=t1&deviceid=peer", null, null));
            if ("successful".equals(progress.getString("status"))) {
                break;
            }
            Thread.sleep(50);
        }
        assertEquals("successful", progress.getString("status"));
        assertEquals(11, progress.getLong("completed_size"));
        assertEquals(11, received.length());
    }

    @Test
    public void cancellingAPasteTwiceAnswersBothTimes() throws Exception {
        assertEquals(0, json(request("GET", "/v1/clipboard/cancel?taskid=t2&deviceid=peer", null, null)).getInt("result"));
        assertEquals(0, json(request("GET", "/v1/clipboard/cancel?taskid=t2&deviceid=peer", null, null)).getInt("result"));
    }

    @Test
    public void aServiceStoppedRightAfterItsCreationStartsNoServer() throws Exception {
        ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = free.getLocalPort();
        free.close();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("web_server_port", port).commit();
        Intent start = new Intent("com.lenovo.ms.webserver.START").setPackage(app.getPackageName());
        Robolectric.buildService(WebServerService.class, start).create().destroy();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            try {
                new java.net.Socket("127.0.0.1", port).close();
                throw new AssertionError("web server runs after its service stopped");
            } catch (java.net.ConnectException e) {
                Thread.sleep(100);
            }
        }
    }

    @Test
    public void playlistInsertLaunchesThePlayerAndStatusReportsIt() throws Exception {
        String items = "[{\"absolute_url\":\"http://127.0.0.1/a.mp4\",\"title\":\"A\"},"
                + "{\"absolute_url\":\"http://127.0.0.1/b.mp4\",\"title\":\"B\"}]";
        JSONObject inserted = json(request("POST", "/v1/player/playlist/insert", "text/xml; charset=utf-8",
                "{\"reset\":\"1\",\"index_before\":\"0\",\"content_type\":\"video\",\"version\":\"\",\"items\":"
                        + items + "}"));
        assertEquals(0, inserted.getInt("result"));
        // a client holding an older playlist version is refused
        JSONObject stale = json(request("POST", "/v1/player/playlist/insert", "text/xml; charset=utf-8",
                "{\"reset\":\"0\",\"index_before\":\"0\",\"content_type\":\"video\",\"version\":\"\",\"items\":"
                        + items + "}"));
        assertEquals(102, stale.getInt("result"));
        assertEquals(inserted.getString("version"), stale.getString("version"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals("com.lenovo.ms.renderserver.intent.action.LaunchPlayer", launched.getAction());
        assertEquals("video/*", launched.getType());
        assertEquals(2, launched.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        assertEquals(0, json(request("GET", "/v1/player/play?index=1", null, null)).getInt("result"));

        Intent status = new Intent("com.lenovo.ms.renderserver.intent.action.command.results.STATUS");
        status.setType("video/*");
        status.putExtra("status", "playing");
        status.putExtra("index", 1);
        status.putExtra("duration", 60);
        status.putExtra("position", 12);
        // Robolectric hands typed broadcasts to no manifest receiver, so the declared one is
        // looked up and given the intent as the system would.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(status, 0);
        assertEquals(LocalPlayerReceiver.class.getName(), receivers.get(0).activityInfo.name);
        new LocalPlayerReceiver().onReceive(app, status);
        assertEquals(12, PlayerState.getInstance().getPosition());

        JSONObject reported = json(request("GET", "/v1/player/status", null, null));
        assertEquals("playing", reported.getString("state"));
        assertEquals(1, reported.getInt("current_index"));
        assertEquals(60, reported.getInt("duration"));
        assertEquals(12, reported.getInt("position"));
    }

    /** Inserts one video item as a new playlist, from whatever version the playlist has now. */
    private String insertNewPlaylist() throws Exception {
        String version = json(request("GET", "/v1/player/playlist/get", null, null)).getString("version");
        JSONObject inserted = json(request("POST", "/v1/player/playlist/insert", "text/xml; charset=utf-8",
                "{\"reset\":\"1\",\"index_before\":\"0\",\"content_type\":\"video\",\"version\":\"" + version
                        + "\",\"items\":[{\"absolute_url\":\"http://127.0.0.1/a.mp4\",\"title\":\"A\"}]}"));
        assertEquals(0, inserted.getInt("result"));
        return inserted.getString("version");
    }

    @Test
    public void playlistGetListsTheItemsOfEachInsert() throws Exception {
        String version = insertNewPlaylist();
        JSONObject added = json(request("POST", "/v1/player/playlist/insert", "text/xml; charset=utf-8",
                "{\"reset\":\"0\",\"index_before\":\"1\",\"content_type\":\"video\",\"version\":\"" + version
                        + "\",\"items\":[{\"absolute_url\":\"http://127.0.0.1/b.mp4\",\"title\":\"B\"}]}"));
        assertEquals(0, added.getInt("result"));
        JSONArray items = json(request("GET", "/v1/player/playlist/get", null, null)).getJSONArray("items");
        assertEquals(2, items.length());
        assertEquals("A", items.getJSONObject(0).getString("title"));
        assertEquals("B", items.getJSONObject(1).getString("title"));
        // the other cases start from a playlist that was never filled
        PlayListManager.getInstance().getPlayListData().setVersion("");
    }

    private int stopsSent() {
        int n = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.lenovo.ms.renderserver.intent.action.command.STOP".equals(sent.getAction())) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void stopCommandTellsThePlayerToStop() throws Exception {
        insertNewPlaylist();
        int before = stopsSent();
        assertEquals(0, json(request("GET", "/v1/player/stop", null, null)).getInt("result"));
        assertEquals(before + 1, stopsSent());
        assertEquals("stopped", PlayerState.getInstance().getPlayerState());
        // the other cases start from a playlist that was never filled
        PlayListManager.getInstance().getPlayListData().setVersion("");
    }

    @Test
    public void unknownPlayerCommandIsRejected() throws Exception {
        JSONObject rejected = json(request("GET", "/v1/player/rewind", null, null));
        assertEquals(106, rejected.getInt("result"));
    }
}
