package com.android.gallery3d.gadget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MagicViewPushReceiverTest {

    private Intent wakeUp(String body) {
        Application app = RuntimeEnvironment.getApplication();
        // the push bridge re-broadcasts a wake-up push as appid_servicetype with its body
        app.sendBroadcast(new Intent("magicshare_wakeup").putExtra("body", body));
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void wakeUpPushStartsThePushServiceForTheControllingDevice() {
        Intent started = wakeUp("{\"deviceid\":\"X\"}");
        assertEquals(MagicViewPushService.class.getName(), started.getComponent().getClassName());
        assertEquals("X", started.getStringExtra("deviceId"));
    }

    @Test
    public void aBodyWithoutDeviceIdStillStartsTheService() {
        Intent started = wakeUp("{\"other\":1}");
        assertEquals(MagicViewPushService.class.getName(), started.getComponent().getClassName());
        assertNull(started.getStringExtra("deviceId"));
    }
}
