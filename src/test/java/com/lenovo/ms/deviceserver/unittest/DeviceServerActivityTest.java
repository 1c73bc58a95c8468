package com.lenovo.ms.deviceserver.unittest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.magicruntime.RuntimeTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DeviceServerActivityTest {

    @Test
    public void listButtonShowsTheDiscoveredDevices() {
        RuntimeTestSupport.bindAppServices(RuntimeEnvironment.getApplication());
        ActivityController<DeviceServerActivity> controller = Robolectric.buildActivity(DeviceServerActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        RuntimeTestSupport.discover("TV-1", "living room", "http://127.0.0.1:1/v1/device");
        DeviceServerActivity activity = controller.get();

        activity.findViewById(R.id.button2).performClick();

        ListView list = (ListView) activity.findViewById(R.id.deviceList);
        assertEquals(1, list.getAdapter().getCount());
        TextView row = (TextView) list.getAdapter().getView(0, null, list);
        assertEquals("deviceid:TV-1,devicename:living room", row.getText().toString());
        controller.destroy();
    }
}
