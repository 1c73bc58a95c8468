package com.lenovo.ms.deviceserver.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;

import com.lenovo.ms.magicruntime.api.MagicRuntime;
import com.lenovo.ms.magicruntime.api.impl.DeviceInfoImpl;
import com.lenovo.ms.magicruntime.bridge.MagicRuntimeClient;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecurityServiceTest {

    private Application app;
    private SecurityService2 binder;
    private MagicRuntimeClient client;
    private boolean ready;
    private HttpServer peer;
    private final List<String> peerRequests = new ArrayList<String>();

    @Before
    public void bindLikeTheRuntime() {
        app = RuntimeEnvironment.getApplication();
        new File(Environment.getExternalStorageDirectory(), ".magicruntime").mkdirs();
        // tokens that earlier test classes stored stay in the process-wide permission store
        com.lenovo.ms.magicruntime.RuntimeTestSupport.resetPermissionStore();
        IBinder service = Robolectric.buildService(SecurityService.class).create().get().onBind(new Intent());
        Intent intent = new Intent("com.lenovo.ms.deviceserver.security.SecurityService");
        intent.setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, SecurityService.class), service);
        client = new MagicRuntimeClient(app, app.getPackageName(), "magicshare", new MagicRuntime.RuntimeListener() {
            public void onDiscoveryReady() {
            }

            public void onSyncReady() {
            }

            public void onSecurityReady() {
                ready = true;
            }

            public void onWebServerReady() {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        binder = SecurityService2.Stub.asInterface(service);
    }

    @After
    public void stopPeer() {
        if (peer != null) {
            peer.stop(0);
        }
    }

    private static DeviceInfoImpl share() {
        DeviceInfoImpl info = new DeviceInfoImpl();
        info.setName("magicshare");
        info.setId("content");
        return info;
    }

    @Test
    public void issuedTokenIsVerifiedListedAndRevoked() throws Exception {
        assertTrue(ready);
        String token = client.createIssuedToken("PEER-1", share(), true, "owner");
        // kept in the app's private databases, which other apps can't read or change
        String path = com.lenovo.ms.magicruntime.RuntimeTestSupport.permissionStore().getReadableDatabase().getPath();
        assertTrue(path, path.endsWith("/databases/permission.db"));

        assertTrue(binder.isIssuedTokenValid(token, "PEER-1", "magicshare", "content", "magicshare"));
        assertFalse(binder.isIssuedTokenValid(token, "PEER-2", "magicshare", "content", "magicshare"));
        assertEquals(1, client.listIssuedTokens(share()).size());
        assertEquals(token, client.listIssuedTokens(share()).get(0));

        client.removeIssuedToken("PEER-1", share());

        assertFalse(binder.isIssuedTokenValid(token, "PEER-1", "magicshare", "content", "magicshare"));
        assertTrue(client.listIssuedTokens(share()).isEmpty());
    }

    @Test
    public void refusedTokenIsStoredAsRefuseAndNeverListed() throws Exception {
        String token = binder.createIssuedToken("PEER-3", true, false, "owner", "magicshare", "content", "magicshare");

        assertEquals("REFUSE", token);
        assertTrue(client.listIssuedTokens(share()).isEmpty());
    }

    private void startPeer(final String applyAnswer) throws Exception {
        peer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        peer.createContext("/v1/device/", new HttpHandler() {
            public void handle(HttpExchange exchange) {
                try {
                    String path = exchange.getRequestURI().getPath();
                    peerRequests.add(exchange.getRequestURI().toString());
                    byte[] body = (path.endsWith("/apply") ? applyAnswer : "{\"result\":0}").getBytes("UTF-8");
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        peer.start();
    }

    @Test
    public void tokenAppliedFromPeerIsStoredAndVerifiedByPeer() throws Exception {
        startPeer("{\"result\":0,\"token\":\"PEER-TOKEN\"}");
        String server = "http://127.0.0.1:" + peer.getAddress().getPort() + "/v1/device";

        String token = client.requestFetchToken(server, "LOCAL-1", "PEER-1", share());

        assertEquals("PEER-TOKEN", token);
        assertTrue(peerRequests.get(0).startsWith("/v1/device/apply?deviceid=LOCAL-1"));
        assertEquals("PEER-1", client.listAppliedDeviceIds(share()).get(0));
        assertTrue(client.verifyTokenWithPeer(server, "LOCAL-1", token, share()));
        assertTrue(peerRequests.get(1).startsWith("/v1/device/verify?deviceid=LOCAL-1"));
    }

    @Test
    public void peerRefusalAndUnreachablePeerGiveNoToken() throws Exception {
        startPeer("{\"result\":109}");
        String server = "http://127.0.0.1:" + peer.getAddress().getPort() + "/v1/device";

        assertEquals("REFUSE", client.requestFetchToken(server, "LOCAL-1", "PEER-1", share()));
        peer.stop(0);
        peer = null;
        assertEquals(null, client.requestFetchToken(server, "LOCAL-1", "PEER-1", share()));
        assertFalse(client.verifyTokenWithPeer(server, "LOCAL-1", "T", share()));
    }
}
