package com.lenovo.ms.player.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lenovo.ms.magicruntime.api.MagicDevice.ConnectionType;
import com.lenovo.ms.player.devices.PermissionOrganizor.PermissionCallback;
import com.lenovo.ms.player.devices.PermissionOrganizor.PermissionRequest;
import com.lenovo.ms.player.devices.PermissionOrganizor.PermissionResult;

import java.security.InvalidParameterException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionOrganizorTest {

    private final List<Integer> states = new CopyOnWriteArrayList<Integer>();

    private final PermissionCallback callback = new PermissionCallback() {
        @Override
        public void onResult(PermissionResult result) {
            states.add(result.getState());
        }
    };

    @Before
    public void setUp() {
        // the runtime services that ServiceManager binds stay away: this test drives permissions only
        for (String action : new String[] {"com.lenovo.ms.deviceserver.devicediscovery.DeviceDiscoveryService",
                "com.lenovo.ms.deviceserver.security.SecurityService", "com.lenovo.ms.sync.MEDIASYNCSERVICE",
                "com.lenovo.ms.webserver.START", "com.lenovo.ms.magicruntime.VERSION_SERVICE"}) {
            shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(action);
        }
    }

    @Test
    public void aRequestForAnUnknownDeviceEndsUnsupported() throws Exception {
        PermissionOrganizor organizor = new PermissionOrganizor(RuntimeEnvironment.getApplication(), 2);
        organizor.query(new PermissionRequest(callback, "no-such-device", 2, 2, 0, ConnectionType.INTRANET));
        for (int i = 0; i < 250 && states.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(2, states.size());
        assertEquals(PermissionResult.STATE_IN_PROGRESS, (int) states.get(0));
        assertEquals(PermissionResult.STATE_FAILED, (int) states.get(1));
        assertTrue(!organizor.hasAppliedToken("no-such-device"));
    }

    @Test(expected = InvalidParameterException.class)
    public void aRequestWithoutConnectionTypeIsRejected() {
        new PermissionOrganizor(RuntimeEnvironment.getApplication(), 2)
                .query(new PermissionRequest(callback, "device", 2, 2, 0, null));
    }
}
