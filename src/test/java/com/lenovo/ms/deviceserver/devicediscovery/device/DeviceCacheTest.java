package com.lenovo.ms.deviceserver.devicediscovery.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lenovo.ms.base.Service;
import com.lenovo.ms.deviceserver.devicediscovery.Device;
import com.lenovo.ms.deviceserver.devicediscovery.DeviceListener;
import com.lenovo.ms.deviceserver.devicediscovery.DiscoveryTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceCacheTest {

    private final List<String> events = new ArrayList<String>();
    private DeviceCache cache;

    private final DeviceListener.Stub listener = new DeviceListener.Stub() {
        public String getId() {
            return "test";
        }

        public void onDeviceAdded(Device device) {
            events.add("added " + device.deviceId);
        }

        public void onDeviceRemoved(Device device) {
            events.add("removed " + device.deviceId);
        }

        public void onDeviceUpdated(Device device) {
            events.add("updated " + device.deviceId);
        }

        public void onDeviceOffline(Device device) {
            events.add("local");
        }

        public void onServiceAdded(String deviceId, Service service) {
            events.add("service added " + deviceId + " " + service.getAppId() + "/" + service.getType());
        }

        public void onServiceRemoved(String deviceId, Service service) {
            events.add("service removed " + deviceId + " " + service.getAppId() + "/" + service.getType());
        }
    };

    @Before
    public void setUp() {
        DiscoveryTestSupport.onWifi(RuntimeEnvironment.getApplication());
        cache = DeviceCache.getInstance();
        cache.init(RuntimeEnvironment.getApplication());
        cache.addListener(DeviceListener.Stub.asInterface(listener));
    }

    static EnhanceDevice remote(String id, String... types) {
        Device device = new Device();
        device.deviceId = id;
        device.name = "tv";
        device.setStatus("ONLINE");
        device.setNetType("1");
        device.setDeviceType("3");
        for (String type : types) {
            device.addService(new Service("magicshare", type, "http://127.0.0.1:9090/" + type));
        }
        EnhanceDevice enhance = new EnhanceDevice();
        enhance.setDevice(device);
        return enhance;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deviceEventsReachTheListenerInOrder() {
        cache.addDevice(remote("D1", "content"));
        idle();
        cache.addDevice(remote("D1", "content", "player"));
        idle();
        cache.addDevice(remote("D1", "player"));
        idle();
        cache.setOffline("D1");
        cache.setOffline("D1");
        idle();

        assertEquals("added D1", events.get(0));
        assertEquals("service added D1 magicshare/player", events.get(1));
        assertEquals("updated D1", events.get(2));
        assertEquals("service removed D1 magicshare/content", events.get(3));
        assertEquals("updated D1", events.get(4));
        assertEquals("removed D1", events.get(5));
        assertEquals(6, events.size());
        assertEquals(1, cache.getDevices().size());
    }

    @Test
    public void localDeviceAndUnchangedAnnouncementsAreNotReported() {
        EnhanceDevice self = remote(cache.getLocalDevice().getDevice().deviceId, "content");
        cache.addDevice(self);
        cache.addDevice(remote("D2", "content"));
        cache.addDevice(remote("D2", "content"));
        idle();

        assertEquals(1, events.size());
        assertEquals("added D2", events.get(0));
        assertEquals(null, cache.getDevice(self.getDevice().deviceId));
    }

    @Test
    public void refreshMarksDevicesNotAnnouncedAgainOffline() {
        cache.addDevice(remote("D3", "content"));
        cache.addDevice(remote("D4", "content"));
        cache.startRefresh();
        cache.addDevice(remote("D3", "content"));
        cache.finishRefresh();
        idle();

        assertEquals(Device.Status.STATUS_ONLINE, cache.getDevice("D3").status);
        assertEquals(Device.Status.STATUS_OFFLINE, cache.getDevice("D4").status);
        assertEquals("removed D4", events.get(events.size() - 1));
    }
}
