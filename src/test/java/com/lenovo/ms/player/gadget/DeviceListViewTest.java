package com.lenovo.ms.player.gadget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.magicruntime.RuntimeTestSupport;
import com.lenovo.ms.player.devices.DeviceRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DeviceListViewTest {
    private ActivityController<Activity> controller;
    private DeviceListPanel panel;

    /** The panel's ServiceManager stays in the shared app registry until it is released. */
    @After
    public void tearDown() {
        panel.release();
        controller.pause().stop().destroy();
        DeviceRegistry.getInstance().clear();
        RuntimeTestSupport.unbindAppServices();
    }

    @Test
    public void theListDiscoveryHandsOverHidesTheNoDevicePanel() {
        RuntimeTestSupport.bindAppServices(RuntimeEnvironment.getApplication());
        RuntimeTestSupport.discover(RuntimeTestSupport.pad("PAD-1", "someone"));
        controller = Robolectric.buildActivity(Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // inflated as the play-to screens inflate it; the list comes once the runtime has connected
        View root = LayoutInflater.from(controller.get()).inflate(R.layout.msplayer_device_panel, null);
        panel = (DeviceListPanel) ((ViewGroup) root).getChildAt(0);
        DeviceListView list = (DeviceListView) root.findViewById(R.id.panelContent);
        assertEquals(View.VISIBLE, root.findViewById(R.id.empty_layout_id).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, list.adapter.getCount());
        assertEquals(View.GONE, root.findViewById(R.id.empty_layout_id).getVisibility());
    }
}
