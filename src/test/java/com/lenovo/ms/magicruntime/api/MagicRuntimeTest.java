package com.lenovo.ms.magicruntime.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.AndroidRuntimeException;

import com.lenovo.ms.magicruntime.RuntimeTestSupport;
import com.lenovo.ms.magicruntime.api.impl.DeviceInfoImpl;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MagicRuntimeTest {

    private Application app;
    private MagicApi api;
    private final List<String> ready = new ArrayList<String>();
    private final MagicRuntime.RuntimeListener listener = new MagicRuntime.RuntimeListener() {
        public void onDiscoveryReady() {
            ready.add("discovery");
        }

        public void onSyncReady() {
            ready.add("sync");
        }

        public void onSecurityReady() {
            ready.add("security");
        }

        public void onWebServerReady() {
            ready.add("webserver");
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        RuntimeTestSupport.bindAppServices(app);
        MagicRuntime.getInstance().addListener(listener);
    }

    @After
    public void tearDown() {
        MagicRuntime.getInstance().removeListener(listener);
        if (api != null) {
            api.shutdown();
        }
        RuntimeTestSupport.unbindAppServices();
    }

    private void connect() {
        api = MagicRuntime.getInstance().createApi(app, "magicshare", "1", "test");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void createApiBindsTheAppsServicesAndReportsThemReady() {
        connect();
        api.startDiscovery();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4, ready.size());
        assertTrue(ready.containsAll(java.util.Arrays.asList("discovery", "security", "webserver", "sync")));
    }

    @Test
    public void devicesAreTheOnesTheDiscoveryServiceHolds() {
        connect();
        final List<String> events = new ArrayList<String>();
        api.addDeviceListener(new MagicApi.DeviceListener() {
            public void onDeviceFound(MagicDevice device) {
                events.add("found " + device.getDeviceId());
            }

            public void onDeviceLost(MagicDevice device) {
                events.add("lost " + device.getDeviceId());
            }

            public void onDeviceChanged(MagicDevice device) {
            }

            public void onDeviceConnected(MagicDevice device) {
            }

            public void onDevicesRefresh() {
            }
        });
        RuntimeTestSupport.discover("TV-1", "living room", "http://127.0.0.1:1/v1/device");
        shadowOf(Looper.getMainLooper()).idle();
        // listeners are told the device was found
        assertEquals("[found TV-1]", events.toString());

        MagicDevice[] devices = api.getDevices();
        assertEquals(1, devices.length);
        assertEquals("TV-1", devices[0].getDeviceId());
        assertEquals("living room", api.findDevice("TV-1").getName());
        assertEquals(null, api.findDevice("TV-2"));
    }

    @Test
    public void applyServiceTokenAsksThePeerThroughTheSecurityService() throws Exception {
        final List<String> asked = new ArrayList<String>();
        HttpServer peer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        peer.createContext("/v1/device/", new HttpHandler() {
            public void handle(HttpExchange exchange) {
                try {
                    asked.add(exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getQuery());
                    byte[] body = "{\"result\":0,\"token\":\"PEER-TOKEN\"}".getBytes("UTF-8");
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
        try {
            connect();
            RuntimeTestSupport.discover("TV-1", "living room",
                    "http://127.0.0.1:" + peer.getAddress().getPort() + "/v1/device");
            DeviceInfoImpl content = new DeviceInfoImpl();
            content.setName("magicshare");
            content.setId("content");

            assertEquals("PEER-TOKEN", api.applyServiceToken("TV-1", content));
            assertTrue(asked.get(0), asked.get(0).startsWith(
                    "/v1/device/apply?deviceid=" + api.getLocalDevice().getDeviceId()));
        } finally {
            peer.stop(0);
        }
    }

    @Test
    public void anotherSdkVersionInTheMetaDataIsRefused() {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putFloat("MAGICSDK_VERSION_CHECK", 1.5f);
        try {
            MagicRuntime.getInstance().createApi(app, "magicshare", "1", "test");
            fail("created");
        } catch (AndroidRuntimeException expected) {
            assertEquals("Error Version", expected.getMessage());
        }
        assertTrue(ready.isEmpty());
    }
}
