package com.lenovo.ms.deviceserver.unittest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.magicruntime.RuntimeTestSupport;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceServerActivityTest {

    private HttpServer peer;
    private final List<String> asked = new CopyOnWriteArrayList<String>();
    private ActivityController<DeviceServerActivity> controller;

    @Before
    public void setUp() throws Exception {
        // the listed TV's device service: it grants a token and accepts it back
        peer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        peer.createContext("/v1/device/", new HttpHandler() {
            public void handle(HttpExchange exchange) {
                try {
                    String path = exchange.getRequestURI().getPath();
                    asked.add(path);
                    byte[] body = (path.endsWith("/apply") ? "{\"result\":0,\"token\":\"PEER-TOKEN\"}"
                            : "{\"result\":0}").getBytes("UTF-8");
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
        RuntimeTestSupport.bindAppServices(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(DeviceServerActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        RuntimeTestSupport.discover("TV-1", "living room",
                "http://127.0.0.1:" + peer.getAddress().getPort() + "/v1/device");
    }

    @After
    public void tearDown() {
        controller.destroy();
        peer.stop(0);
        RuntimeTestSupport.unbindAppServices();
    }

    @Test
    public void listButtonShowsTheDiscoveredDevices() {
        DeviceServerActivity activity = controller.get();

        activity.findViewById(R.id.button2).performClick();

        ListView list = (ListView) activity.findViewById(R.id.deviceList);
        assertEquals(1, list.getAdapter().getCount());
        TextView row = (TextView) list.getAdapter().getView(0, null, list);
        assertEquals("deviceid:TV-1,devicename:living room", row.getText().toString());
    }

    @Test
    public void tappingADeviceAppliesForATokenAndVerifiesIt() {
        DeviceServerActivity activity = controller.get();
        activity.findViewById(R.id.button2).performClick();
        ListView list = (ListView) activity.findViewById(R.id.deviceList);

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        assertEquals("PEER-TOKEN", ShadowToast.getTextOfLatestToast());
        assertEquals(2, asked.size());
        assertTrue(asked.get(0).endsWith("/apply"));
        assertTrue(asked.get(1).endsWith("/verify"));
    }
}
