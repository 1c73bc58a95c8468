package com.lenovo.ms.deviceserver.devicediscovery.method.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lenovo.lsf.account.stub.SignInServer;
import com.lenovo.ms.deviceserver.devicediscovery.Device;
import com.lenovo.ms.deviceserver.devicediscovery.DiscoveryTestSupport;
import com.lenovo.ms.deviceserver.devicediscovery.device.DeviceCache;
import com.lenovo.ms.deviceserver.devicediscovery.device.EnhanceDevice;
import com.lenovo.ms.deviceserver.devicediscovery.receiver.CheckoutReceiver;
import com.lenovo.ms.deviceserver.devicediscovery.util.DeviceUtility;
import com.lenovo.ms.deviceserver.stub.CloudServer;
import com.lenovo.ms.magicruntime.RuntimeTestSupport;
import com.lenovo.ms.magicruntime.api.MagicApi;
import com.lenovo.ms.magicruntime.api.MagicRuntime;

import java.net.HttpURLConnection;
import java.net.URL;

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
    private MagicApi api;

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
        if (api != null) {
            api.shutdown();
            RuntimeTestSupport.unbindAppServices();
        }
        cloud.stop();
        signIn.stop();
    }

    private Intent checkoutServiceStartedFor(String status) {
        Intent broadcast = new Intent("android.intent.action.LENOVOUSER_STATUS");
        broadcast.putExtra("status", status);
        return checkoutServiceStartedBy(broadcast);
    }

    private Intent checkoutServiceStartedBy(Intent broadcast) {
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
        String id = device.getDevice().deviceId;
        for (long end = System.currentTimeMillis() + 5000; !"OFFLINE".equals(cloud.getStatus(USER, id))
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertEquals("OFFLINE", cloud.getStatus(USER, id));
    }

    /** Another device of the account calls the cloud as the app does: 1.0/checkin with its message, or 1.0/checkout. */
    private void otherDevice(String call, String ticket) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(cloud.getBaseUrl() + "1.0/" + call + "?lpsust=" + ticket)
                .openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write((call.equals("checkin") ? "{\"deviceinfo\":{\"deviceid\":\"PC-D\",\"alias\":\"pc\","
                + "\"nettype\":\"1\",\"status\":\"Online\",\"devicetype\":\"0\",\"pid\":\"0\"}}" : "").getBytes("UTF-8"));
        assertEquals(200, post.getResponseCode());
        // the next cloud pass of this device's discovery
        new CloudTimerTask(new CloudDiscovery(app)).run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anotherDeviceThatChecksOutIsOfflineAtTheNextCloudPass() throws Exception {
        RuntimeTestSupport.bindAppServices(app);
        DiscoveryTestSupport.signedIn(app, signIn, USER); // bindAppServices pointed the cloud address away
        api = MagicRuntime.getInstance().createApi(app, "magicshare", "1", "test");
        String ticket = signIn.signInOtherDevice(USER);
        otherDevice("checkin", ticket);
        assertEquals(MagicRuntime.OnlineState.ONLINE, api.getDevices()[0].getState());

        otherDevice("checkout", ticket);
        assertEquals(Device.Status.STATUS_OFFLINE, DeviceCache.getInstance().getDevice("PC-D").status);
        assertEquals(MagicRuntime.OnlineState.OFFLINE, api.getDevices()[0].getState());

        otherDevice("checkin", ticket);
        assertEquals(Device.Status.STATUS_ONLINE, DeviceCache.getInstance().getDevice("PC-D").status);
        assertEquals(MagicRuntime.OnlineState.ONLINE, api.getDevices()[0].getState());
    }

    @Test
    public void bootStartsCheckoutService() {
        checkoutServiceStartedBy(new Intent(Intent.ACTION_BOOT_COMPLETED));
    }

    @Test
    public void unknownStatusStartsNothing() {
        Intent broadcast = new Intent("android.intent.action.LENOVOUSER_STATUS");
        broadcast.putExtra("status", "3");
        new CheckoutReceiver().onReceive(app, broadcast);

        assertEquals(null, shadowOf(app).getNextStartedService());
    }
}
