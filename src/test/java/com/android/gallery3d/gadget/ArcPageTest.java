package com.android.gallery3d.gadget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.gallery3d.app.Gallery;
import com.lenovo.ms.magicruntime.api.DeviceInfo;
import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.magicruntime.api.MagicRuntime;

import com.lenovo.ms.magicruntime.RuntimeTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ArcPageTest {

    @Test
    public void listsTheLocalDeviceAndChoosingItOpensTheGallery() {
        RuntimeTestSupport.bindAppServices(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArcPage page = new ArcPage(activity);
        ShadowLooper.idleMainLooper();
        assertEquals(1, page.getDeviceCount());
        page.setlaunchMode(0);
        ((DeviceListItem) page.getChildAt(1)).notifyItemClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aDeviceOfAnotherAccountIsNotListed() {
        RuntimeTestSupport.bindAppServices(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArcPage page = new ArcPage(activity);
        MagicDevice device = new MagicDevice();
        device.setDeviceId("D9");
        device.setName("pad");
        device.setType(MagicDevice.DeviceType.PAD);
        device.setState(MagicRuntime.OnlineState.ONLINE);
        device.setConnection(MagicDevice.ConnectionType.INTRANET);
        device.setGroupId("someone-else");
        device.setInfos(new DeviceInfo[0]);
        page.onDeviceOnline(device);
        assertEquals(1, page.getDeviceCount());
    }
}
