package com.lenovo.ms.deviceserver.devicediscovery.method.lan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lenovo.ms.base.Service;
import com.lenovo.ms.deviceserver.devicediscovery.Device;
import com.lenovo.ms.deviceserver.devicediscovery.DeviceListener;
import com.lenovo.ms.deviceserver.devicediscovery.DiscoveryTestSupport;
import com.lenovo.ms.deviceserver.devicediscovery.device.DeviceCache;
import com.lenovo.ms.deviceserver.devicediscovery.json.MessageBuilder;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MulticastDiscoveryTest {

    private final List<String> events = new ArrayList<String>();
    private MulticastDiscovery lan;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        DiscoveryTestSupport.onWifi(app);
        // the setting a run uses too: LAN discovery points at loopback, so nothing is multicast
        app.getSharedPreferences("devicediscovery", 0).edit().putString("lan_group", "127.0.0.1").commit();
        DeviceCache.getInstance().init(app);
        DeviceCache.getInstance().addListener(new DeviceListener.Stub() {
            public String getId() {
                return "lan";
            }

            public void onDeviceAdded(Device device) {
                events.add("added " + device.deviceId + " " + device.connectType);
            }

            public void onDeviceRemoved(Device device) {
                events.add("removed " + device.deviceId);
            }

            public void onDeviceUpdated(Device device) {
                events.add("updated " + device.deviceId);
            }

            public void onDeviceOffline(Device device) {
            }

            public void onServiceAdded(String deviceId, Service service) {
            }

            public void onServiceRemoved(String deviceId, Service service) {
            }
        });
        lan = new MulticastDiscovery(app);
    }

    @After
    public void tearDown() {
        lan.stop();
    }

    private static Device peer(String id) {
        Device device = new Device();
        device.deviceId = id;
        device.name = "tablet";
        device.setStatus("ONLINE");
        device.setNetType("1");
        device.setDeviceType("2");
        device.addService(new Service("magic", "device", "http://127.0.0.1:9090/v1/device/"));
        return device;
    }

    private void waitForEvents(int count) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (events.size() < count) {
            if (System.currentTimeMillis() > end) {
                fail("events so far: " + events);
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void send(String message) throws Exception {
        DatagramSocket socket = new DatagramSocket();
        byte[] data = message.getBytes("UTF-8");
        socket.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), 3880));
        socket.close();
    }

    @Test
    public void onlineThenOfflineDatagramFromLoopbackAddsAndDropsDevice() throws Exception {
        lan.reconnect();
        Thread.sleep(200);

        send(MessageBuilder.buildOnlineMessage(peer("LAN-1")));
        waitForEvents(1);
        Thread.sleep(5);
        send(MessageBuilder.buildOfflineMessage(peer("LAN-1")));
        waitForEvents(2);

        assertEquals("added LAN-1 CONNECT_P2P", events.get(0));
        assertEquals("removed LAN-1", events.get(1));
        assertEquals(Device.Status.STATUS_OFFLINE, DeviceCache.getInstance().getDevice("LAN-1").status);
    }

    @Test
    public void repeatedAndOlderSessionsAreDropped() throws Exception {
        String first = MessageBuilder.buildOnlineMessage(peer("LAN-2"));
        lan.dispatchMessage("127.0.0.1", first);
        lan.dispatchMessage("127.0.0.1", first);
        lan.dispatchMessage("127.0.0.1", first.replaceFirst("\"sessionid\":\\d+", "\"sessionid\":1000"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, events.size());
        assertEquals("added LAN-2 CONNECT_P2P", events.get(0));
    }

    @Test
    public void multicastStaysOffWhenTheGroupPointsAtLoopback() {
        lan.start();

        assertFalse(lan.isRunning());
    }
}
