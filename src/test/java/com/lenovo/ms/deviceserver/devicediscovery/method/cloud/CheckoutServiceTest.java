package com.lenovo.ms.deviceserver.devicediscovery.method.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lenovo.ms.deviceserver.devicediscovery.receiver.CheckoutReceiver;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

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

@RunWith(RobolectricTestRunner.class)
public class CheckoutServiceTest {

    private Application app;
    private HttpServer cloud;
    private final List<String> requests = new CopyOnWriteArrayList<String>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        cloud = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cloud.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) {
                try {
                    requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
                    exchange.sendResponseHeaders(200, -1);
                    exchange.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        cloud.start();
        long now = System.currentTimeMillis() / 1000;
        app.getSharedPreferences("ldsCache", 0).edit().putString("lds", "http://127.0.0.1:1/")
                .putString("rdcd002url", "http://127.0.0.1:" + cloud.getAddress().getPort() + "/")
                .putString("rdcd002time", String.valueOf(now)).putString("rdcd002ttl", "86400").commit();
    }

    @After
    public void tearDown() {
        cloud.stop(0);
    }

    private Intent checkoutServiceStartedFor(String status) {
        Intent broadcast = new Intent("android.intent.action.LENOVOUSER_STATUS");
        broadcast.putExtra("status", status);
        app.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (CheckoutService.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        fail("CheckoutService was not started");
        return null;
    }

    @Test
    public void loginFetchesTokenAndLogoutChecksOutAtTheCloud() throws Exception {
        assertEquals("com.lenovo.leos.dc.devicediscover.FETCHTOKEN", checkoutServiceStartedFor("2").getAction());
        Intent checkout = checkoutServiceStartedFor("1");
        assertEquals("com.lenovo.leos.dc.devicediscover.CHECKOUT", checkout.getAction());

        CheckoutService service = Robolectric.buildService(CheckoutService.class, checkout).create().get();
        // the token the fetch thread hands to the service's handler
        service.handler.obtainMessage(1, "ST-1").sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        service.onStartCommand(checkout, 0, 1);

        long end = System.currentTimeMillis() + 5000;
        while (requests.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(requests.toString(), requests.get(0).startsWith("POST /1.0/checkout?lpsust=ST-1&pid="));
    }

    @Test
    public void unknownStatusStartsNothing() {
        Intent broadcast = new Intent("android.intent.action.LENOVOUSER_STATUS");
        broadcast.putExtra("status", "3");
        new CheckoutReceiver().onReceive(app, broadcast);

        assertEquals(null, shadowOf(app).getNextStartedService());
    }
}
