package com.lenovo.ms.player.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.magicruntime.api.MagicDevice.DeviceType;
import com.lenovo.ms.magicruntime.api.MagicRuntime.OnlineState;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceRegistryTest {

    private static MagicDevice device(String id, DeviceType type, OnlineState state) {
        MagicDevice device = new MagicDevice();
        device.setDeviceId(id);
        device.setType(type);
        device.setState(state);
        return device;
    }

    @Before
    @After
    public void clearRegistry() {
        DeviceRegistry.getInstance().clear();
    }

    @Test
    public void listsTvsThenPcsThenPadsThenPhones() {
        DeviceRegistry registry = DeviceRegistry.getInstance();
        registry.updateDevice(device("phone", DeviceType.PHONE, OnlineState.ONLINE));
        registry.updateDevice(device("pad", DeviceType.PAD, OnlineState.ONLINE));
        registry.updateDevice(device("tv", DeviceType.TV, OnlineState.ONLINE));
        registry.updateDevice(device("pc", DeviceType.PC, OnlineState.ONLINE));

        List<MagicDevice> all = registry.getAllDevices();
        assertEquals(4, all.size());
        assertEquals("tv", all.get(0).getDeviceId());
        assertEquals("pc", all.get(1).getDeviceId());
        assertEquals("pad", all.get(2).getDeviceId());
        assertEquals("phone", all.get(3).getDeviceId());
        assertSame(all.get(2), registry.getDevice("pad", DeviceType.UNKNOWN));
        assertEquals(null, registry.getDevice("pad", DeviceType.PHONE));
    }

    @Test
    public void anUpdateReplacesTheDeviceAndItsOnlineState() {
        DeviceRegistry registry = DeviceRegistry.getInstance();
        registry.updateDevice(device("tv", DeviceType.TV, OnlineState.ONLINE));
        MagicDevice offline = device("tv", DeviceType.TV, OnlineState.OFFLINE);
        registry.updateDevice(offline);
        assertEquals(1, registry.getAllDevices().size());
        assertSame(offline, registry.getDevice("tv", DeviceType.TV));
    }
}
