package com.lenovo.ms.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.lenovo.ms.deviceserver.devicediscovery.DiscoveryTestSupport;
import com.lenovo.ms.sync.database.CacheFailedMediaDatabaseHelper;
import com.lenovo.ms.sync.database.CacheLocalFormDatabaseHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The sync service bound as the runtime binds it, uploading to a file service on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class MediaSyncServiceTest {

    private Application app;
    private HttpServer files;
    private final BlockingQueue<String> posted = new ArrayBlockingQueue<String>(16);
    private IMediaSync sync;
    private File song;

    @Before
    public void bindLikeTheRuntime() throws Exception {
        app = RuntimeEnvironment.getApplication();
        files = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        files.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                for (int n; (n = in.read(buf)) > 0;) {
                    body.write(buf, 0, n);
                }
                posted.add(exchange.getRequestURI().getPath() + " " + body.toString("UTF-8"));
                byte[] answer = "{\"result\":0}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        files.start();
        // the file service's address comes from the server-address cache
        app.getSharedPreferences("ldsCache", Context.MODE_PRIVATE).edit().clear()
                .putString("lds", "http://127.0.0.1:1/")
                .putString("FILE_SERVICE_CODEurl", "http://127.0.0.1:" + files.getAddress().getPort() + "/")
                .putString("FILE_SERVICE_CODEttl", "3600")
                .putString("FILE_SERVICE_CODEtime", String.valueOf(System.currentTimeMillis() / 1000)).commit();
        setWifi(true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File share = new File(Environment.getExternalStorageDirectory(), "dcshare");
        share.mkdirs();
        song = new File(share, "song.txt");
        FileOutputStream out = new FileOutputStream(song);
        out.write("la la".getBytes("UTF-8"));
        out.close();

        Intent intent = new Intent("com.lenovo.ms.sync.MEDIASYNCSERVICE").setPackage(app.getPackageName());
        sync = IMediaSync.Stub.asInterface(
                Robolectric.buildService(MediaSyncService.class, intent).create().get().onBind(intent));
    }

    @After
    public void stop() {
        files.stop(0);
    }

    private void setWifi(boolean on) {
        if (on) {
            DiscoveryTestSupport.onWifi(app);
        } else {
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
    }

    @Test
    public void sharePathIsRecordedAndUploaded() throws Exception {
        sync.setSharePath(song.getParent());

        assertEquals(song.getParent(), sync.getSharePath());
        Cursor row = CacheLocalFormDatabaseHelper.getInstance(app).queryByPath("file", song.getPath());
        assertEquals(1, row.getCount());
        row.close();
        String upload = posted.poll(10, TimeUnit.SECONDS);
        assertTrue(upload, upload.startsWith("/v1/metadata/file "));
        assertTrue(upload, upload.contains("\"filename\":\"song.txt\""));
    }

    @Test
    public void uploadWithoutNetworkIsKeptAndSentOnReconnect() throws Exception {
        setWifi(false);
        sync.setSharePath(song.getParent());
        assertNull(posted.poll(500, TimeUnit.MILLISECONDS));
        Cursor failed = CacheFailedMediaDatabaseHelper.getInstance(app).queryFailedRecords();
        assertEquals(1, failed.getCount());
        failed.close();

        // the first finished pass marks the service initialized; a new connection retries at once
        shadowOf(Looper.getMainLooper()).idle();
        setWifi(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        String upload = posted.poll(10, TimeUnit.SECONDS);
        assertTrue(upload, upload.startsWith("/v1/metadata/file ") && upload.contains("song.txt"));
    }
}
