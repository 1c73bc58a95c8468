package com.android.gallery3d.gadget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lenovo.ms.magicruntime.RuntimeTestSupport;
import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.player.devices.DiscoverCallbacks;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MagicViewPushServiceTest {

    private static Object field(Object owner, String name) throws Exception {
        Field f = MagicViewPushService.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @After
    public void unbind() {
        RuntimeTestSupport.unbindAppServices();
    }

    @Test
    public void pushesForTheWakingDeviceUntilTheWebServerIsIdle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RuntimeTestSupport.bindAppServices(app);
        MagicViewPushService service = Robolectric.buildService(MagicViewPushService.class).create().get();
        service.onHandleIntent(new Intent(app, MagicViewPushService.class).putExtra("deviceId", "X"));
        ShadowLooper.idleMainLooper();
        assertEquals("X", field(service, "currentDeviceId"));
        assertNotNull(field(service, "serviceManager"));

        // a second wake-up while pushing keeps the first controller
        service.onHandleIntent(new Intent(app, MagicViewPushService.class).putExtra("deviceId", "Y"));
        assertEquals("X", field(service, "currentDeviceId"));

        app.sendBroadcast(new Intent("com.lenovo.ms.WEBSERVER_IDLE"));
        ShadowLooper.idleMainLooper();
        assertNull(field(service, "serviceManager"));
    }

    @Test
    public void onlyTheControllingDeviceGoingOfflineStopsThePush() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RuntimeTestSupport.bindAppServices(app);
        MagicViewPushService service = Robolectric.buildService(MagicViewPushService.class).create().get();
        service.onHandleIntent(new Intent(app, MagicViewPushService.class).putExtra("deviceId", "X"));
        ShadowLooper.idleMainLooper();
        // what discovery hands the service's device listener
        DiscoverCallbacks.DiscoverCallback listener = (DiscoverCallbacks.DiscoverCallback) field(service, "deviceListener");
        MagicDevice other = new MagicDevice();
        other.setDeviceId("Y");
        listener.onDeviceOffline(other);
        assertNotNull(field(service, "serviceManager"));

        MagicDevice controller = new MagicDevice();
        controller.setDeviceId("X");
        listener.onDeviceOffline(controller);
        assertNull(field(service, "serviceManager"));
    }

    @Test
    public void pushOutlivesEachHandledWakeUpUntilTheWebServerIsIdle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RuntimeTestSupport.bindAppServices(app);
        ServiceController<MagicViewPushService> first = Robolectric.buildService(MagicViewPushService.class).create();
        first.get().onHandleIntent(new Intent(app, MagicViewPushService.class).putExtra("deviceId", "X"));
        // an IntentService is destroyed once its intent is handled
        first.destroy();
        Object manager = field(first.get(), "serviceManager");
        assertNotNull(manager);

        // the next wake-up is handled by a new instance
        MagicViewPushService second = Robolectric.buildService(MagicViewPushService.class).create().get();
        second.onHandleIntent(new Intent(app, MagicViewPushService.class).putExtra("deviceId", "Y"));
        assertEquals("X", field(second, "currentDeviceId"));
        assertSame(manager, field(second, "serviceManager"));

        app.sendBroadcast(new Intent("com.lenovo.ms.WEBSERVER_IDLE"));
        ShadowLooper.idleMainLooper();
        assertNull(field(second, "serviceManager"));
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("com.lenovo.ms.WEBSERVER_IDLE")));
    }
}
