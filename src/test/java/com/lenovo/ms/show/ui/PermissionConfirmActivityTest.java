package com.lenovo.ms.show.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.deviceserver.security.permission.PermissionFacade;
import com.lenovo.ms.deviceserver.security.permission.model.Token;
import com.lenovo.ms.magicruntime.RuntimeTestSupport;
import com.lenovo.ms.magicruntime.api.DeviceInfo;
import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.magicruntime.api.MagicRuntime;
import com.lenovo.ms.magicruntime.api.impl.DeviceInfoImpl;
import com.lenovo.ms.player.devices.DeviceRegistry;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionConfirmActivityTest {

    private final List<ActivityController<PermissionConfirmActivity>> started =
            new ArrayList<ActivityController<PermissionConfirmActivity>>();

    /** onDestroy releases each screen's ServiceManager, so no magicplay app stays in the shared registry. */
    @After
    public void tearDown() {
        for (ActivityController<PermissionConfirmActivity> controller : started) {
            controller.pause().stop().destroy();
        }
        DeviceRegistry.getInstance().clear();
        RuntimeTestSupport.unbindAppServices();
    }

    private PermissionConfirmActivity start(Intent intent) {
        ActivityController<PermissionConfirmActivity> controller =
                Robolectric.buildActivity(PermissionConfirmActivity.class, intent).setup();
        started.add(controller);
        return controller.get();
    }

    @Test
    public void onceGrantsTheDeviceThroughTheServiceManagerAndFinishes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RuntimeTestSupport.bindAppServices(app);
        RuntimeTestSupport.resetPermissionStore();
        DeviceInfoImpl render = new DeviceInfoImpl();
        render.setName("magicplay");
        render.setId("render");
        MagicDevice tv = new MagicDevice();
        tv.setDeviceId("TV-1");
        tv.setType(MagicDevice.DeviceType.TV);
        tv.setState(MagicRuntime.OnlineState.ONLINE);
        tv.setInfos(new DeviceInfo[] {render});

        PermissionConfirmActivity activity = start(
                new Intent(app, PermissionConfirmActivity.class).putExtra("deviceid", "TV-1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Device TV-1 asks to play on this device",
                ((TextView) activity.findViewById(R.id.deviceIdText)).getText().toString());
        // the TV that asks, as the runtime lists it once connected
        DeviceRegistry.getInstance().register(tv);

        activity.findViewById(R.id.once).performClick();

        assertTrue(activity.isFinishing());
        for (long end = System.currentTimeMillis() + 10000; ShadowToast.getTextOfLatestToast() == null
                && System.currentTimeMillis() < end;) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Allowed this time", ShadowToast.getTextOfLatestToast());
        List<Token> issued = PermissionFacade.getIssuedTokens(app);
        assertEquals(1, issued.size());
        assertEquals("TV-1", issued.get(0).getDeviceId());
        assertEquals("render", issued.get(0).getServerServiceType());
    }

    @Test
    public void withoutADeviceIdTheScreenClosesAtOnce() {
        RuntimeTestSupport.bindAppServices(RuntimeEnvironment.getApplication());
        PermissionConfirmActivity activity = start(
                new Intent(RuntimeEnvironment.getApplication(), PermissionConfirmActivity.class));

        assertTrue(activity.isFinishing());
    }
}
