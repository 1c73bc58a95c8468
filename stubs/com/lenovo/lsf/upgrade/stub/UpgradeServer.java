/*
 * Stand-in for the upgrade server (absent): a loopback-only HTTP server offering the packages it is
 * given. An upgrade check lists the installed packages with their versions; the answer names the
 * download of each offered package whose version is newer, and the package files are served too
 * (a Range "bytes=N-" gets 206 with the rest from N, or 416 when nothing is left).
 */
package com.lenovo.lsf.upgrade.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeServer {

    private final HttpServer server;

    private final Map<String, Integer> versions = new HashMap<String, Integer>();

    private final Map<String, byte[]> files = new HashMap<String, byte[]>();

    private int downloads = 0;

    private int checks = 0;

    private int interval = 0;

    public UpgradeServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public String getUpdateUrl() {
        return base() + "upgrade/1.0/update";
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Offers a package file of the given version. */
    public synchronized void offer(String packageName, int version, byte[] apk) {
        versions.put(packageName, version);
        files.put(packageName + "-" + version + ".apk", apk);
    }

    /** The days the client is told to wait before its next check (0: not told). */
    public synchronized void setInterval(int days) {
        interval = days;
    }

    public synchronized int getDownloads() {
        return downloads;
    }

    public synchronized int getChecks() {
        return checks;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] reply;
        String contentType;
        int status = 200;
        if (path.equals("/upgrade/1.0/update") && exchange.getRequestMethod().equals("POST")) {
            contentType = "application/json;charset=UTF-8";
            checks++;
            try {
                reply = updates(new JSONObject(read(exchange.getRequestBody()))).getBytes("UTF-8");
            } catch (JSONException e) {
                status = 400;
                reply = e.getMessage().getBytes("UTF-8");
            }
        } else if (files.containsKey(path.substring(1))) {
            contentType = "application/vnd.android.package-archive";
            reply = files.get(path.substring(1));
            downloads++;
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (range != null) {
                int from = Integer.parseInt(range.substring(range.indexOf('=') + 1, range.indexOf('-')));
                exchange.getResponseHeaders().set("Content-Range", from < reply.length
                        ? "bytes " + from + "-" + (reply.length - 1) + "/" + reply.length : "bytes */" + reply.length);
                status = from < reply.length ? 206 : 416;
                reply = Arrays.copyOfRange(reply, Math.min(from, reply.length), reply.length);
            }
        } else {
            contentType = "text/plain";
            status = 404;
            reply = path.getBytes("UTF-8");
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, reply.length > 0 ? reply.length : -1);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    private String updates(JSONObject check) throws JSONException {
        JSONArray update = new JSONArray();
        JSONArray apks = check.getJSONArray("apks");
        for (int i = 0; i < apks.length(); i++) {
            JSONObject apk = apks.getJSONObject(i);
            Integer offered = versions.get(apk.getString("p"));
            if (offered != null && offered.intValue() > apk.getInt("v")) {
                JSONObject u = new JSONObject();
                u.put("url", base() + apk.getString("p") + "-" + offered + ".apk");
                u.put("desc", apk.getString("p") + " " + offered);
                u.put("size", files.get(apk.getString("p") + "-" + offered + ".apk").length);
                update.put(u);
            }
        }
        JSONObject answer = new JSONObject().put("update", update);
        if (interval > 0) {
            answer.put("it", interval);
        }
        return answer.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
