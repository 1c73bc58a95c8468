package com.lenovo.ms.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.lenovo.ms.download.model.DownloadTask;
import com.lenovo.ms.download.model.DownloadTask.TaskStatus;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    private static final byte[] PHOTO = "not really a jpeg, but 40 bytes of it..".getBytes();

    private HttpServer cloud;

    @Before
    public void startFileServer() throws Exception {
        cloud = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        cloud.createContext("/files/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                exchange.sendResponseHeaders(200, PHOTO.length);
                OutputStream out = exchange.getResponseBody();
                out.write(PHOTO);
                out.close();
            }
        });
        cloud.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void stopFileServer() {
        cloud.stop(0);
    }

    @Test
    public void receivePushStartsTheServiceWhichDownloadsTheItems() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String url = "http://127.0.0.1:" + cloud.getAddress().getPort() + "/files/photo.jpg";
        Intent push = new Intent("magicsend_receivepush");
        push.putExtra("body", "{\"message_id\":\"m1\",\"message_type\":\"request\",\"task_id\":\"t1\","
                + "\"action\":\"start_send\",\"device_id\":\"d1\",\"total_items\":1,\"media_items\":[{\"id\":\"1\","
                + "\"url\":\"" + url + "\",\"file_name\":\"photo.jpg\",\"size\":" + PHOTO.length
                + ",\"modified_time\":\"2026-01-02T03:04:05Z\"}]}");
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        assertEquals("magicsend_receivepush", started.getAction());
        Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);

        File received = new File(Environment.getExternalStorageDirectory(), "MagicShare/Receive/photo.jpg");
        long end = System.currentTimeMillis() + 10000;
        while (received.length() != PHOTO.length && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(PHOTO.length, received.length());
        assertTrue(!new File(received.getPath() + "_download").exists());
    }

    @Test
    public void aClientKeepsTheServiceFromStoppingUntilReleased() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<DownloadService> controller = Robolectric.buildService(DownloadService.class).create();
        DownloadService service = controller.get();
        Intent download = new Intent("com.lenovo.leos.ms.intent.action.DOWNLOAD").setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(download,
                new ComponentName(app, DownloadService.class), service.onBind(download));

        DownloadServiceClient.instance = null; // the client of an earlier test's application
        DownloadServiceClient client = DownloadServiceClient.getInstance(app);
        client.acquire();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.lenovo.leos.ms.intent.action.DOWNLOAD", shadowOf(app).getNextStartedService().getAction());
        service.serviceHandler.sendEmptyMessage(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(service).isStoppedBySelf());

        client.release();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        service.serviceHandler.sendEmptyMessage(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aResumedDownloadAppendsTheRestToThePartialFile() throws Exception {
        cloud.createContext("/parts/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // "bytes=N-" is answered with the rest of the file, as a file server resumes
                int from = Integer.parseInt(exchange.getRequestHeaders().getFirst("Range").replaceAll("\\D", ""));
                exchange.sendResponseHeaders(206, PHOTO.length - from);
                OutputStream out = exchange.getResponseBody();
                out.write(PHOTO, from, PHOTO.length - from);
                out.close();
            }
        });
        // an earlier attempt stopped half way: its temp file holds the first half
        int half = PHOTO.length / 2;
        File received = new File(Environment.getExternalStorageDirectory(), "MagicShare/Receive/photo.jpg");
        received.getParentFile().mkdirs();
        FileOutputStream part = new FileOutputStream(received.getPath() + "_download");
        part.write(PHOTO, 0, half);
        part.close();

        // the task as DownloadService.receive makes it, with the range and status that attempt left
        DownloadTask task = new DownloadTask();
        task.setUrl("http://127.0.0.1:" + cloud.getAddress().getPort() + "/parts/photo.jpg");
        task.setFileName("photo.jpg");
        task.setDisplayName("");
        task.setSize(PHOTO.length);
        task.setSavePath("2026-01-02T03:04:05.000Z");
        task.setRange(half);
        task.setStatus(TaskStatus.Retry);
        DownloadService service = Robolectric.buildService(DownloadService.class).get();
        assertTrue(new DownloadTransmitter(service).download(task, service));
        assertArrayEquals(PHOTO, Files.readAllBytes(received.toPath()));
    }

    @Test(expected = MessageCodec.MessageParseException.class)
    public void messageWithoutTaskIdIsRejected() {
        MessageCodec.parseMessage("{\"message_id\":\"m1\",\"message_type\":\"request\",\"action\":\"start_send\"}");
    }
}
