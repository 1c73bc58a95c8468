/*
 * Stand-in for the device (sale) registration servers (absent): a loopback-only HTTP server that
 * answers the registration check ("0": this IMEI is not registered yet, "1": it is), records a
 * registration, and accepts the encrypted push registration with the day count "it" it is given.
 */
package com.lenovo.lsf.sdac.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RegistrationServer {

    private final HttpServer server;

    private final Set<String> registered = new HashSet<String>();

    private final List<String> requests = new ArrayList<String>();

    private final int it;

    public RegistrationServer(int it) throws IOException {
        this.it = it;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    /** The address of the sale registration service (check and register). */
    public String getSaleRegistrationUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/salereg/C";
    }

    /** The address of the push registration service. */
    public String getPushRegistrationUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/sdac/1.0/C";
    }

    /** Method and path of each request received, with the query of the sale registration. */
    public synchronized List<String> getRequests() {
        return new ArrayList<String>(requests);
    }

    public synchronized boolean isRegistered(String imei) {
        return registered.contains(imei);
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
        InputStream in = exchange.getRequestBody();
        byte[] body = new byte[8192];
        int length = 0;
        for (int n = in.read(body); n > 0 && length < body.length; n = in.read(body, length, body.length - length)) {
            length += n;
        }
        String contentType = "text/plain";
        String reply;
        int status = 200;
        if (path.equals("/salereg/C") && query != null && query.startsWith("N=")) {
            // N=<app code:3><method:2>...;M..;N<imsi>;I<imei>;...
            String method = query.substring(5, 7);
            String imei = field(query, ";I");
            if ("04".equals(method)) {
                reply = registered.contains(imei) ? "1" : "0";
            } else {
                registered.add(imei);
                reply = "OK";
            }
        } else if (path.equals("/sdac/1.0/C") && length > 2 && new String(body, 0, 2, "UTF-8").equals("01")) {
            contentType = "text/json;charset=utf-8";
            reply = "{\"it\":" + it + "}";
        } else {
            status = 400;
            reply = "bad request";
        }
        byte[] bytes = reply.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String field(String query, String key) {
        int start = query.indexOf(key);
        if (start < 0) {
            return "";
        }
        start += key.length();
        int end = query.indexOf(';', start);
        return end < 0 ? query.substring(start) : query.substring(start, end);
    }
}
