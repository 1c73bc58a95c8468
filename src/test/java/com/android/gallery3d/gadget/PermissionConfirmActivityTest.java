package com.android.gallery3d.gadget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PermissionConfirmActivityTest {
    private final List<ActivityController<PermissionConfirmActivity>> started =
            new ArrayList<ActivityController<PermissionConfirmActivity>>();

    @Before
    public void setUp() {
        RuntimeTestSupport.resetPermissionStore();
    }

    /** X, a device that asks to read this phone's library, as the runtime lists it once connected. */
    private static void listAsker() {
        DeviceInfoImpl content = new DeviceInfoImpl();
        content.setName("magicshare");
        content.setId("content");
        MagicDevice x = new MagicDevice();
        x.setDeviceId("X");
        x.setType(MagicDevice.DeviceType.PAD);
        x.setState(MagicRuntime.OnlineState.ONLINE);
        x.setInfos(new DeviceInfo[] {content});
        DeviceRegistry.getInstance().register(x);
    }

    /** onDestroy releases each dialog's ServiceManager. */
    @After
    public void tearDown() {
        for (ActivityController<PermissionConfirmActivity> controller : started) {
            controller.pause().stop().destroy();
        }
        DeviceRegistry.getInstance().clear();
        RuntimeTestSupport.resetPermissionStore();
        RuntimeTestSupport.unbindAppServices();
    }

    private PermissionConfirmActivity start(String deviceId) {
        RuntimeTestSupport.bindAppServices(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PermissionConfirmActivity.class);
        if (deviceId != null)
            intent.putExtra("deviceid", deviceId);
        ActivityController<PermissionConfirmActivity> controller =
                Robolectric.buildActivity(PermissionConfirmActivity.class, intent).setup();
        started.add(controller);
        ShadowLooper.idleMainLooper();
        listAsker();
        return controller.get();
    }

    private static List<String> granted() {
        List<String> ids = new ArrayList<String>();
        for (Token token : PermissionFacade.getIssuedTokens(RuntimeEnvironment.getApplication()))
            ids.add(token.getDeviceId() + "/" + token.getServerServiceType()
                    + ("REFUSE".equals(token.getToken()) ? " refused" : ""));
        return ids;
    }

    @Test
    public void onceGrantsAndCloses() {
        PermissionConfirmActivity activity = start("X");
        String title = ((TextView) activity.findViewById(R.id.deviceIdText)).getText().toString();
        assertEquals(activity.getString(R.string.msview_permission_request, "X"), title);
        activity.findViewById(R.id.once).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.msview_permission_onetime_success), ShadowToast.getTextOfLatestToast());
        assertEquals(java.util.Arrays.asList("X/content"), granted());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alwaysAndNoAnswerAndTheTimerCloses() {
        PermissionConfirmActivity always = start("X");
        always.findViewById(R.id.persistent).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(always.getString(R.string.msview_permission_persistent_success), ShadowToast.getTextOfLatestToast());
        assertEquals(java.util.Arrays.asList("X/content"), granted());
        assertTrue(always.isFinishing());
        RuntimeTestSupport.resetPermissionStore();

        ShadowToast.reset();
        PermissionConfirmActivity no = start("X");
        no.findViewById(R.id.no).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowToast.showedToast(no.getString(R.string.msview_permission_persistent_success)));
        assertFalse(ShadowToast.showedToast(no.getString(R.string.msview_permission_onetime_success)));
        assertEquals(java.util.Arrays.asList("X/content refused"), granted());
        assertTrue(no.isFinishing());

        // the 10 s timer's task closes an unanswered dialog
        PermissionConfirmActivity waiting = start("X");
        new PermissionConfirmFinishTask(waiting).run();
        assertTrue(waiting.isFinishing());
    }
}
