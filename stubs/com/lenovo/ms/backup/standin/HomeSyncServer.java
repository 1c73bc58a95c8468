// Stand-in for a home computer of the user's account, the backup target, whose software can't be
// had here. It listens on 127.0.0.1 only. It goes online by checking in at the cloud stand-in as a
// PC of the account, offering its device service (v1/device/) and its "homesync" service
// (v1/homesync/). The device service answers as the app's own DeviceServlet answers a peer: info
// (the discovery's probe: success for its own device id), apply (a token for a device of its own
// account, kept and handed out again on a later apply; any other account is refused with 109, as
// nobody is at the computer to grant it) and verify (success only for the token it issued to that
// device for that service). The homesync service answers info, startsync, progress and cancel. On
// startsync it pulls each listed music and video item from the phone's content library
// (<library>/v1/library/<type>/content?id=<id>, the app's own web server) into its folder, at a set
// pace if one was given, until it is done or cancelled; progress reports the bytes copied so far.
// Photo albums are counted as skipped.
package com.lenovo.ms.backup.standin;

import com.google.gson.Gson;
import com.lenovo.lsf.account.stub.SignInServer;
import com.lenovo.ms.deviceserver.security.permission.AuthResultEntity;
import com.lenovo.ms.deviceserver.security.permission.model.Token;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeSyncServer {

    private final HttpServer server;
    private final File folder;
    private final String library;
    private final List<String> requests = new ArrayList<String>();
    /** the token issued for each "deviceid srcappid dstappid servicetype" */
    private final Map<String, String> tokens = new HashMap<String, String>();
    private String account;

    private long totalItems, totalSize, completedItems, completedSize, skippedItems;
    /** the thread copying for the last startsync, until it is done or cancelled */
    private volatile Thread copier;
    private volatile int bytesPerSecond;

    /**
     * @param folder  where the copies go
     * @param library base of the phone's web server, e.g. http://127.0.0.1:9090
     */
    public HomeSyncServer(File folder, String library) throws IOException {
        this.folder = folder;
        this.library = library;
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address a device entry "homesync" carries. */
    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/homesync/";
    }

    private String getDeviceId() {
        return "HOME-PC-" + server.getAddress().getPort();
    }

    /**
     * Goes online as a home computer of the account: checks in at the cloud stand-in (its base URL)
     * with a service ticket of its own sign-in, offering its device address and "homesync" service.
     */
    public void checkIn(String cloudUrl, String serviceTicket, String account) throws Exception {
        synchronized (this) {
            this.account = account;
        }
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        JSONObject device = new JSONObject().put("version", "3.7").put("deviceinfo", new JSONObject()
                .put("deviceid", getDeviceId()).put("alias", "Home computer")
                .put("nettype", "1").put("status", "Online").put("devicetype", "0").put("lenovoid", account)
                .put("pid", "0").put("version", "3.7"));
        device.put("services", new JSONArray()
                .put(new JSONObject().put("type", "device").put("url", base + "v1/device/").put("appid", "magic"))
                .put(new JSONObject().put("type", "homesync").put("url", getAddress()).put("appid", "magicbackup")));
        HttpURLConnection post = (HttpURLConnection) new URL(cloudUrl + "1.0/checkin?lpsust=" + serviceTicket)
                .openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(device.toString().getBytes("UTF-8"));
        if (post.getResponseCode() != 200) {
            throw new IOException("check-in refused: " + post.getResponseCode());
        }
    }

    /** Paces the copying to so many bytes a second, as a slow home network would (0: no pacing). */
    public void setBytesPerSecond(int bytesPerSecond) {
        this.bytesPerSecond = bytesPerSecond;
    }

    /** Requests received so far, e.g. "GET /v1/homesync/progress?...". */
    public synchronized List<String> getRequests() {
        return new ArrayList<String>(requests);
    }

    public void close() {
        copier = null;
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = SignInServer.readAll(exchange.getRequestBody());
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> p = SignInServer.params(query);
        synchronized (this) {
            requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
        }
        String command = path.substring(path.lastIndexOf('/') + 1);
        String answer;
        try {
            if (path.startsWith("/v1/device/")) {
                answer = new Gson().toJson(device(command, p));
            } else {
                answer = homesync(command, body).toString();
            }
        } catch (Exception e) {
            answer = "{\"result\":1}";
        }
        byte[] bytes = answer.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The device service's info, apply and verify. */
    private synchronized AuthResultEntity device(String command, Map<String, String> p) {
        AuthResultEntity result = new AuthResultEntity();
        String deviceId = p.get("deviceid");
        String key = deviceId + " " + p.get("srcappid") + " " + p.get("dstappid") + " " + p.get("servicetype");
        if (deviceId == null || deviceId.isEmpty()) {
            result.result = 100;
            result.error = "Invalid Argument";
        } else if (command.equals("info")) {
            result.result = getDeviceId().equals(deviceId) ? 0 : 100;
        } else if (command.equals("apply") && account != null && account.equals(p.get("account"))) {
            if (!tokens.containsKey(key)) {
                tokens.put(key, Token.generateTokenWithStatus(account, deviceId, p.get("srcappid"),
                        p.get("dstappid"), p.get("servicetype"), true));
            }
            result.token = tokens.get(key);
        } else if (command.equals("verify") && p.get("token") != null && p.get("token").equals(tokens.get(key))) {
            result.result = 0;
        } else {
            result.result = 109;
            result.error = "Unauthorized";
        }
        return result;
    }

    private JSONObject homesync(String command, byte[] body) throws Exception {
        JSONObject answer = new JSONObject();
        if (command.equals("info")) {
            answer.put("result", 0).put("path", folder.getAbsolutePath());
        } else if (command.equals("startsync")) {
            startCopy(new JSONObject(new String(body, "UTF-8")));
            answer.put("result", 0);
        } else if (command.equals("progress")) {
            synchronized (this) {
                answer.put("result", 0).put("total_items", totalItems).put("total_size", totalSize)
                        .put("transferring_items", 0).put("transferring_size", 0)
                        .put("completed_items", completedItems).put("completed_size", completedSize)
                        .put("skipped_items", skippedItems).put("skipped_size", 0)
                        .put("current_state", copier != null ? 3 : 5);
            }
        } else if (command.equals("cancel")) {
            copier = null;
            answer.put("result", 0);
        } else {
            answer.put("result", 1);
        }
        return answer;
    }

    private void startCopy(JSONObject sync) throws Exception {
        final List<JSONObject> items = new ArrayList<JSONObject>();
        final List<String> types = new ArrayList<String>();
        JSONArray targets = sync.getJSONArray("specific_targets");
        synchronized (this) {
            totalItems = totalSize = completedItems = completedSize = skippedItems = 0;
            for (int i = 0; i < targets.length(); i++) {
                JSONObject target = targets.getJSONObject(i);
                JSONArray list = target.optJSONArray("items");
                for (int j = 0; list != null && j < list.length(); j++) {
                    items.add(list.getJSONObject(j));
                    types.add(target.getString("type"));
                    totalItems++;
                    totalSize += list.getJSONObject(j).getLong("file_size");
                }
                JSONArray albums = target.optJSONArray("containers");
                skippedItems += albums == null ? 0 : albums.length();
            }
        }
        Thread thread = new Thread("HomeSyncCopy") {
            public void run() {
                for (int i = 0; i < items.size() && copier == this; i++) {
                    try {
                        copy(types.get(i), items.get(i));
                    } catch (Exception e) {
                        break;
                    }
                }
                synchronized (HomeSyncServer.this) {
                    if (copier == this) {
                        copier = null;
                    }
                }
            }
        };
        copier = thread;
        thread.start();
    }

    private void copy(String type, JSONObject item) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(library + "/v1/library/" + type
                + "/content?id=" + item.getString("id")).openConnection();
        InputStream in = connection.getInputStream();
        FileOutputStream out = new FileOutputStream(new File(folder, item.getString("file_name")));
        byte[] buffer = new byte[1024];
        try {
            for (int n; copier == Thread.currentThread() && (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
                synchronized (this) {
                    completedSize += n;
                }
                if (bytesPerSecond > 0) {
                    Thread.sleep(n * 1000L / bytesPerSecond);
                }
            }
        } finally {
            in.close();
            out.close();
        }
        synchronized (this) {
            completedItems += copier == Thread.currentThread() ? 1 : 0;
        }
    }
}
