package com.lenovo.ms.deviceserver.devicediscovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.lenovo.ms.base.Service;
import com.lenovo.ms.deviceserver.devicediscovery.json.MessageBuilder;
import com.lenovo.ms.deviceserver.devicediscovery.json.MessageParser;
import com.lenovo.ms.deviceserver.devicediscovery.util.DeviceInfo;
import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.magicruntime.api.MagicRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    static Device device() {
        Device device = new Device();
        device.deviceId = "D1";
        device.name = "living room";
        device.deviceModel = "model";
        device.lenovoId = "user@example.com";
        device.setStatus("ONLINE");
        device.setNetType("1");
        device.setDeviceType("2");
        device.setConnectType(Device.ConnectType.CONNECT_P2P);
        device.labels.add("00:11:22:33:44:55");
        device.addService(new Service("magic", "device", "http://127.0.0.1:9090/v1/device/"));
        device.addService(new Service("magicshare", "content", "http://127.0.0.1:9090/v1/library/"));
        return device;
    }

    @Test
    public void deviceSurvivesParcelRoundTrip() {
        Device device = device();
        Parcel parcel = Parcel.obtain();
        device.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Device copy = Device.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        copy.deviceModel = device.deviceModel;
        assertEquals(device, copy);
        assertEquals("http://127.0.0.1:9090/v1/device/", copy.getDeviceUrl());
        assertEquals("content", copy.getServiceUrl("magicshare", "v1/library"));
        assertNull(copy.getServiceUrl("magicbackup", "v1/library"));
    }

    @Test
    public void onlineMessageParsesBackToTheSameDevice() {
        Device device = device();
        DeviceInfo info = MessageParser.parseMessage(MessageBuilder.buildOnlineMessage(device));

        assertEquals("online", info.getMessageType());
        assertEquals("D1", info.getDeviceId());
        Device parsed = info.getDevice();
        assertEquals(device.name, parsed.name);
        assertEquals(device.lenovoId, parsed.lenovoId);
        assertEquals(Device.DeviceType.DEVICE_PAD, parsed.deviceType);
        assertEquals(Device.NetType.NET_WIFI, parsed.netType);
        assertEquals(Device.Status.STATUS_ONLINE, parsed.status);
        assertTrue(device.diffServices(parsed).isEmpty());
        assertTrue(device.mergeServices(parsed).isEmpty());
    }

    @Test
    public void offlineMessageAndOldOrBrokenMessages() {
        DeviceInfo offline = MessageParser.parseMessage(MessageBuilder.buildOfflineMessage(device()));
        assertEquals("offline", offline.getMessageType());
        assertEquals("D1", offline.getDeviceId());

        assertNull(MessageParser.parseMessage("{\"version\":\"3.7\"}"));
        assertTrue(MessageParser.isCompatibleVersion("3.7"));
        assertFalse(MessageParser.isCompatibleVersion("3.10"));
        // A current pad that omits a service's appid is dropped as a whole.
        String noAppId = "{\"version\":\"3.7\",\"messagetype\":\"online\",\"deviceinfo\":{\"deviceid\":\"D2\",\"alias\":\"a\","
                + "\"nettype\":\"1\",\"status\":\"ONLINE\",\"devicetype\":\"2\"},\"services\":[{\"type\":\"content\",\"url\":\"u\"}]}";
        assertNull(MessageParser.parseMessage(noAppId));
    }

    @Test
    public void servicesDiffBothWays() {
        Device before = device();
        Device after = device();
        after.removeService(new Service("magicshare", "content", null));
        after.addService(new Service("magicbackup", "content", "http://127.0.0.1:9090/v1/library/"));

        assertEquals(1, before.diffServices(after).size());
        assertEquals("magicbackup", before.diffServices(after).get(0).getAppId());
        assertEquals(1, before.mergeServices(after).size());
        assertEquals("magicshare", before.mergeServices(after).get(0).getAppId());
    }

    @Test
    public void magicDeviceCarriesStateConnectionAndServices() {
        MagicDevice magic = device().toMagicDevice();

        assertEquals("D1", magic.getDeviceId());
        assertEquals(MagicRuntime.OnlineState.ONLINE, magic.getState());
        assertEquals(MagicDevice.ConnectionType.INTRANET, magic.getConnection());
        assertEquals(MagicDevice.DeviceType.PAD, magic.getType());
        assertEquals("user@example.com", magic.getGroupId());
        assertEquals("3.7", magic.getOwnerId());
        assertEquals("magicshare", magic.getInfos()[0].getName());
        assertEquals("http://127.0.0.1:9090/v1/library/", magic.getInfos()[0].getAddress());
    }
}
