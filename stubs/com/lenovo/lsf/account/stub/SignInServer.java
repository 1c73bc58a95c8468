// Stand-in for the account (sign-in) server and its server-address lookup, which the account
// client (com.lenovo.lsf.account) talks to and which is not rebuilt here. It listens on
// 127.0.0.1 only, keeps the users it is given in memory, checks their passwords, issues TGT and
// ST tickets in the XML the client parses and answers the status, logout, password,
// registration and third-party linking calls. The address lookup gives the address set for a
// service id (another stand-in's) or its own; it remembers whose sign-in each ST belongs to, so
// that the other stand-ins can learn a caller's account from its ticket. Its captcha picture is a
// plain grey placeholder; the code it stands for is kept on the server (getLastCaptchaCode).
package com.lenovo.lsf.account.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class SignInServer {
    private static final int TGT_TTL = 86400;
    private static final int ST_TTL = 7200;

    private final HttpServer server;
    private final Map<String, String> passwords = new ConcurrentHashMap<String, String>();
    private final Map<String, String> tgtUsers = new ConcurrentHashMap<String, String>();
    /** each service ticket's account and the sign-in (TGT) it was issued for; kept after logout */
    private final Map<String, String> stUsers = new ConcurrentHashMap<String, String>();
    private final Map<String, String> stSessions = new ConcurrentHashMap<String, String>();
    /** addresses the lookup gives for a service id; any other id gets this server's own */
    private final Map<String, String> addresses = new ConcurrentHashMap<String, String>();
    private final Set<String> verified = ConcurrentHashMap.newKeySet();
    private final AtomicInteger requests = new AtomicInteger();
    private final Map<String, String> captchaCodes = new ConcurrentHashMap<String, String>();
    private final Set<String> resetRequests = ConcurrentHashMap.newKeySet();
    private volatile String lastCaptchaCode;
    private static final byte[] CAPTCHA_PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAADwAAAAUCAIAAABeYcl+AAAAKklEQVR42u3OMQ0AAAwDoPpXWSlVsWMJKCB9KNLS0tLS0tLS0tLS0tIXBqNgTrUFA4z4AAAAAElFTkSuQmCC");

    public SignInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Base URL of the server, ending in "/", as the server-address cache holds it. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Makes the server-address lookup give this address for the service id. */
    public void setAddress(String sid, String address) {
        addresses.put(sid, address);
    }

    public void addUser(String name, String password, boolean isVerified) {
        passwords.put(name, password);
        if (isVerified) {
            verified.add(name);
        }
    }

    public String getPassword(String name) {
        return passwords.get(name);
    }

    /** Number of TGTs issued and not yet logged out. */
    public int getSessionCount() {
        return tgtUsers.size();
    }

    /**
     * Signs the user in as the server's third-party login page does before it hands the TGT to
     * the app's callback; returns the TGT.
     */
    public String signInThirdParty(String name) {
        return newTgt(name);
    }

    /** Signs the user in on another device of the account and returns a service ticket of that sign-in. */
    public String signInOtherDevice(String name) {
        return newSt(name, newTgt(name));
    }

    /** The account a service ticket was issued to, or null for a ticket this server never issued. */
    public String getAccount(String st) {
        return st == null ? null : stUsers.get(st);
    }

    /** The sign-in (one device's TGT) a service ticket was issued for, or null. */
    public String getSession(String st) {
        return st == null ? null : stSessions.get(st);
    }

    /** The code of the captcha picture served last. */
    public String getLastCaptchaCode() {
        return lastCaptchaCode;
    }

    /** Whether a password reset was asked for this account. */
    public boolean isResetRequested(String name) {
        return resetRequests.contains(name);
    }

    /** Number of requests answered so far. */
    public int getRequestCount() {
        return requests.get();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        requests.incrementAndGet();
        Map<String, String> p = params(ex.getRequestURI().getRawQuery());
        p.putAll(params(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
        String path = ex.getRequestURI().getPath();
        String user = p.containsKey("email") ? p.get("email") : p.get("msisdn");
        String tgtUser = p.get("lpsutgt") == null ? null : tgtUsers.get(p.get("lpsutgt"));
        if (path.endsWith("/addr/1.0/query")) {
            String address = p.get("sid") == null ? null : addresses.get(p.get("sid"));
            reply(ex, 200, "<Query><Address>" + (address == null ? getBaseUrl() : address) + "</Address><TTL>86400</TTL></Query>");
        } else if (path.endsWith("/authen/1.2/tgt/user/get") || path.endsWith("/authen/1.2/tgt/user/get2")
                || path.endsWith("/wauthen/phonebinding")) {
            // sign-in, also when a third-party account is linked to the account
            String password = p.containsKey("password") ? p.get("password") : p.get("onekpass");
            if (user == null || !passwords.containsKey(user)) {
                fault(ex, "USS-0103");
            } else if (!passwords.get(user).equals(password)) {
                fault(ex, "USS-0101");
            } else {
                reply(ex, 200, ticket("lpsutgt", newTgt(user), TGT_TTL));
            }
        } else if (path.endsWith("/authen/1.2/st/get")) {
            if (tgtUser == null) {
                fault(ex, "USS-0120");
            } else {
                reply(ex, 200, ticket("lpsst", newSt(tgtUser, p.get("lpsutgt")), ST_TTL));
            }
        } else if (path.endsWith("/authen/1.2/tgt/renew")) {
            if (tgtUser == null) {
                fault(ex, "USS-0120");
            } else {
                tgtUsers.remove(p.get("lpsutgt"));
                reply(ex, 200, ticket("lpsutgt", newTgt(tgtUser), TGT_TTL));
            }
        } else if (path.endsWith("/accounts/1.2/v/getverificationstatus")) {
            if (tgtUser == null) {
                fault(ex, "USS-0120");
            } else {
                reply(ex, 200, "<Verification><Status>" + (verified.contains(tgtUser) ? 1 : 0) + "</Status></Verification>");
            }
        } else if (path.endsWith("/authen/1.2/clientlogout")) {
            if (tgtUser == null) {
                fault(ex, "USS-0120");
            } else {
                tgtUsers.remove(p.get("lpsutgt"));
                reply(ex, 200, "<Logout/>");
            }
        } else if (path.endsWith("/accounts/1.2/passwd/modify")) {
            if (user == null || !passwords.containsKey(user)) {
                fault(ex, "USS-0103");
            } else if (!passwords.get(user).equals(p.get("password"))) {
                fault(ex, "USS-0101");
            } else {
                passwords.put(user, p.get("newpassword"));
                reply(ex, 200, "<Password/>");
            }
        } else if (path.endsWith("/capt/1.2/getimage")) {
            String code = String.valueOf(10000 + new java.util.Random().nextInt(90000));
            captchaCodes.put(String.valueOf(p.get("t")), code);
            lastCaptchaCode = code;
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, CAPTCHA_PNG.length);
            OutputStream out = ex.getResponseBody();
            out.write(CAPTCHA_PNG);
            out.close();
        } else if (path.endsWith("/accounts/1.2/user/new")) {
            if (user == null || !String.valueOf(p.get("c")).equals(captchaCodes.remove(String.valueOf(p.get("t"))))) {
                fault(ex, "USS-0140");
            } else if (passwords.containsKey(user)) {
                fault(ex, "USS-0104");
            } else {
                passwords.put(user, p.get("password"));
                reply(ex, 200, "<User/>");
            }
        } else if (path.endsWith("/accounts/1.2/passwd/forgot")) {
            if (user == null || !String.valueOf(p.get("c")).equals(captchaCodes.remove(String.valueOf(p.get("t"))))) {
                fault(ex, "USS-0140");
            } else if (!passwords.containsKey(user)) {
                fault(ex, "USS-0103");
            } else {
                resetRequests.add(user);
                reply(ex, 200, "<Password/>");
            }
        } else if (path.endsWith("/accounts/1.2/pid/new")) {
            reply(ex, 200, "pid=" + UUID.randomUUID().toString().replace("-", "") + "&password=" + p.get("password"));
        } else {
            reply(ex, 404, "");
        }
    }

    private String newSt(String user, String tgt) {
        String st = "ST-" + UUID.randomUUID();
        stUsers.put(st, user);
        stSessions.put(st, tgt);
        return st;
    }

    private String newTgt(String user) {
        String tgt = "TGT-" + UUID.randomUUID();
        tgtUsers.put(tgt, user);
        return tgt;
    }

    private static String ticket(String name, String value, int ttl) {
        return "<TicketInfo><Name>" + name + "</Name><Value>" + value + "</Value><TTL>" + ttl + "</TTL></TicketInfo>";
    }

    private static void fault(HttpExchange ex, String code) throws IOException {
        reply(ex, 400, "<Error><Code>" + code + "</Code></Error>");
    }

    private static void reply(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The decoded parameters of a query string or form body (the other stand-ins use it too). */
    public static Map<String, String> params(String s) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        if (s == null || s.isEmpty()) {
            return map;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
