package com.lenovo.ms.deviceserver.devicediscovery.method.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lenovo.lsf.account.stub.SignInServer;
import com.lenovo.ms.deviceserver.devicediscovery.DiscoveryTestSupport;
import com.lenovo.ms.deviceserver.devicediscovery.device.EnhanceDevice;
import com.lenovo.ms.deviceserver.devicediscovery.receiver.CheckoutReceiver;
import com.lenovo.ms.deviceserver.devicediscovery.util.DeviceUtility;
import com.lenovo.ms.deviceserver.stub.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckoutServiceTest {

    private static final String USER = "alice@mail.test";

    private Application app;
    private SignInServer signIn;
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        signIn = new SignInServer();
        cloud = new CloudServer(signIn);
        DiscoveryTestSupport.signedIn(app, signIn, USER);
        DiscoveryTestSupport.onWifi(app);
    }

    @After
    public void tearDown() {
        cloud.stop();
        signIn.stop();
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
        Intent fetch = checkoutServiceStartedFor("2");
        assertEquals("com.lenovo.leos.dc.devicediscover.FETCHTOKEN", fetch.getAction());
        CheckoutService service = Robolectric.buildService(CheckoutService.class, fetch).create().get();
        EnhanceDevice device = new EnhanceDevice();
        DeviceUtility.fillDeviceInfo(device, app);
        assertTrue(CloudApi.checkin(app, device));
        assertEquals(1, cloud.getDeviceIds(USER).size());
        for (long end = System.currentTimeMillis() + 10000; service.token == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        Intent checkout = checkoutServiceStartedFor("1");
        assertEquals("com.lenovo.leos.dc.devicediscover.CHECKOUT", checkout.getAction());
        service.onStartCommand(checkout, 0, 1);
        for (long end = System.currentTimeMillis() + 5000; !cloud.getDeviceIds(USER).isEmpty()
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertEquals(0, cloud.getDeviceIds(USER).size());
    }

    @Test
    public void unknownStatusStartsNothing() {
        Intent broadcast = new Intent("android.intent.action.LENOVOUSER_STATUS");
        broadcast.putExtra("status", "3");
        new CheckoutReceiver().onReceive(app, broadcast);

        assertEquals(null, shadowOf(app).getNextStartedService());
    }
}
