/*
 * Stand-in for the cloud services the app calls, which are not rebuilt here: the device
 * discovery's check-in service (1.0/checkin, with getlist, and 1.0/checkout), the push bridge's
 * 1.0/updatept and the media sync's file and record services (v1/metadata/..., v1/thumbnail/...,
 * v1/library/isclean). It listens on 127.0.0.1 only. Each caller's account comes from its service
 * ticket (lpsust), which the sign-in stand-in issued; a ticket it never issued gets the
 * "400-4001" error the clients answer by fetching a new one. It keeps the devices checked in per
 * account (the check-in message: device info with state and services), answers getlist with the
 * account's other devices, keeps the device of a sign-in on its check-out but lists it with status
 * OFFLINE until it checks in again, keeps each device's push ticket and keeps what media sync
 * uploads per account. The sign-in stand-in's address lookup gives this server's address for these
 * services.
 */
package com.lenovo.ms.deviceserver.stub;

import com.lenovo.lsf.account.stub.SignInServer;
import com.lenovo.ms.push.Constants;
import com.lenovo.ms.sync.utility.SyncConstants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudServer {

    private final HttpServer server;
    private final SignInServer signIn;
    /** per account, the last check-in message of each device, by device id */
    private final Map<String, Map<String, JSONObject>> devices = new HashMap<String, Map<String, JSONObject>>();
    /** the device each sign-in (session) checked in */
    private final Map<String, String> sessionDevices = new HashMap<String, String>();
    private final Map<String, String> pushTickets = new HashMap<String, String>();
    /** per account, each media-sync upload as "path body" */
    private final Map<String, List<String>> uploads = new HashMap<String, List<String>>();

    public CloudServer(SignInServer signIn) throws IOException {
        this.signIn = signIn;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        for (String sid : new String[] {"rdcd002", Constants.DEVICE_SID, SyncConstants.fileServiceCode,
                SyncConstants.recordServiceCode}) {
            signIn.setAddress(sid, getBaseUrl());
        }
    }

    /** Base URL of the server, ending in "/", as the server-address cache holds it. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Ids of the devices of the account that checked in, checked out ones included. */
    public synchronized List<String> getDeviceIds(String account) {
        return new ArrayList<String>(devicesOf(account).keySet());
    }

    /** The status the account's list gives the device ("OFFLINE" after its check-out), or null. */
    public synchronized String getStatus(String account, String deviceId) {
        JSONObject device = devicesOf(account).get(deviceId);
        return device == null ? null : device.optJSONObject("deviceinfo").optString("status");
    }

    /** The push ticket the device last sent, or null. */
    public synchronized String getPushTicket(String deviceId) {
        return pushTickets.get(deviceId);
    }

    /** What media sync uploaded for the account, each as "path body". */
    public synchronized List<String> getUploads(String account) {
        List<String> list = uploads.get(account);
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }

    public void stop() {
        server.stop(0);
    }

    private Map<String, JSONObject> devicesOf(String account) {
        return devices.computeIfAbsent(account, k -> new LinkedHashMap<String, JSONObject>());
    }

    private void handle(HttpExchange ex) throws IOException {
        String body = new String(SignInServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, String> p = SignInServer.params(ex.getRequestURI().getRawQuery());
        String path = ex.getRequestURI().getPath();
        String account = signIn.getAccount(p.get("lpsust"));
        String session = signIn.getSession(p.get("lpsust"));
        if (account == null) {
            reply(ex, 400, "<Error><Code>400-4001</Code><Detail>invalid lpsust</Detail></Error>");
            return;
        }
        try {
            JSONObject answer = new JSONObject().put("result", 0);
            synchronized (this) {
                if (path.endsWith("/1.0/checkin")) {
                    JSONObject device = new JSONObject(body);
                    String id = device.getJSONObject("deviceinfo").getString("deviceid");
                    devicesOf(account).put(id, device);
                    sessionDevices.put(session, id);
                    if ("true".equals(p.get("getlist"))) {
                        JSONArray list = new JSONArray();
                        for (Map.Entry<String, JSONObject> other : devicesOf(account).entrySet()) {
                            if (!other.getKey().equals(id)) {
                                list.put(other.getValue());
                            }
                        }
                        answer.put("devicelist", list);
                    }
                } else if (path.endsWith("/1.0/checkout")) {
                    JSONObject device = devicesOf(account).get(sessionDevices.remove(session));
                    if (device == null) {
                        reply(ex, 404, "");
                        return;
                    }
                    device.getJSONObject("deviceinfo").put("status", "OFFLINE");
                } else if (path.endsWith("/1.0/updatept")) {
                    String id = sessionDevices.get(session);
                    pushTickets.put(id == null ? session : id, p.get("pt"));
                } else if (path.contains("/v1/metadata/") || path.contains("/v1/thumbnail/")) {
                    uploads.computeIfAbsent(account, k -> new ArrayList<String>()).add(path + " " + body);
                } else if (path.endsWith("/v1/library/isclean")) {
                    // clean: the cloud keeps nothing of the account, so the client uploads all again
                    answer.put("result", "0").put("clean", uploads.containsKey(account) ? "0" : "1");
                } else {
                    reply(ex, 404, "");
                    return;
                }
            }
            reply(ex, 200, answer.toString());
        } catch (JSONException e) {
            reply(ex, 400, "<Error><Code>400-4000</Code><Detail>" + e.getMessage() + "</Detail></Error>");
        }
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
