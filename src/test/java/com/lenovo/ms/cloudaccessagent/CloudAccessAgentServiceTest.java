package com.lenovo.ms.cloudaccessagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudAccessAgentServiceTest {

    private HttpServer cloud;
    private final BlockingQueue<String> posted = new ArrayBlockingQueue<String>(4);

    @Before
    public void startCloudStandIn() throws Exception {
        cloud = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        cloud.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                for (int n; (n = in.read(buf)) > 0;) {
                    body.write(buf, 0, n);
                }
                posted.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body.toString("UTF-8"));
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        cloud.start();
    }

    @After
    public void stopCloudStandIn() {
        cloud.stop(0);
    }

    @Test
    public void uploadOfAVersionQueryPostsTheLibraryVersion() throws Exception {
        String tempUrl = "http://127.0.0.1:" + cloud.getAddress().getPort() + "/temp?key=k1";
        Intent intent = new Intent("com.lenovo.ms.cloudaccessagent.UPLOAD");
        intent.putExtra("message", "{\"action\":\"version\",\"type\":\"file\",\"key\":\"k1\",\"temp_url\":\"" + tempUrl + "\"}");
        Robolectric.buildService(CloudAccessAgentService.class, intent).create().startCommand(0, 1);

        String request = posted.poll(10, TimeUnit.SECONDS);
        assertTrue(request, request.startsWith("POST /temp?key=k1 "));
        JSONObject version = new JSONObject(request.substring(request.indexOf('{')));
        assertEquals(0, version.getInt("result"));
        assertTrue(Long.parseLong(version.getString("version")) > 0);
    }
}
