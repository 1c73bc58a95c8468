package com.android.gallery3d.gadget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.android.gallery3d.app.Gallery;
import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.backup.ui.SyncToHomeActivityTest;
import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.player.devices.DeviceRegistry;

import com.lenovo.ms.magicruntime.RuntimeTestSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ArcPageTest {
    private final List<ArcPage> pages = new ArrayList<ArcPage>();

    /** Each page holds a ServiceManager in the shared app registry until it is released. */
    @After
    public void tearDown() {
        for (ArcPage page : pages) {
            page.release();
        }
        DeviceRegistry.getInstance().clear();
        RuntimeTestSupport.unbindAppServices();
    }

    private ArcPage open(Activity activity) {
        ArcPage page = new ArcPage(activity);
        pages.add(page);
        return page;
    }

    /** A pad of the given account as the runtime turns discovery's record into a MagicDevice. */
    private static MagicDevice pad(String id, String account) {
        return RuntimeTestSupport.pad(id, account).toMagicDevice();
    }

    @Test
    public void listsTheLocalDeviceAndChoosingItOpensTheGallery() {
        RuntimeTestSupport.bindAppServices(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArcPage page = open(activity);
        ShadowLooper.idleMainLooper();
        assertEquals(1, page.getDeviceCount());
        page.setlaunchMode(0);
        ((DeviceListItem) page.getChildAt(1)).notifyItemClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aDeviceDiscoveryReportsIsListedOnlyForTheSignedInAccount() {
        RuntimeTestSupport.bindAppServices(RuntimeEnvironment.getApplication());
        SyncToHomeActivityTest.signIn(RuntimeEnvironment.getApplication(), "me");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArcPage page = open(activity);
        ShadowLooper.idleMainLooper();
        // discovery stores what it finds in the registry, then reports the device's id
        DeviceRegistry.getInstance().updateDevice(pad("D9", "someone-else"));
        page.onServiceChanged("D9");
        ShadowLooper.idleMainLooper();
        assertEquals(1, page.getDeviceCount());
        DeviceRegistry.getInstance().updateDevice(pad("D8", "me"));
        page.onServiceChanged("D8");
        ShadowLooper.idleMainLooper();
        assertEquals(2, page.getDeviceCount());
        // on screen the arc shows the pad's name under its icon, wide enough to be read
        activity.setContentView(page);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        TextView name = (TextView) page.getChildAt(page.getChildCount() - 1).findViewById(R.id.player_device_name);
        assertEquals("pad", name.getText().toString());
        assertTrue(name.getWidth() > 0);
    }

    @Test
    public void aRefreshedListShowsEachDeviceOnce() {
        RuntimeTestSupport.bindAppServices(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArcPage page = open(activity);
        ShadowLooper.idleMainLooper();
        // discovery reports its list ready, once and again
        page.onListReady();
        page.onListReady();
        ShadowLooper.idleMainLooper();
        // the background, then one item per listed device
        assertEquals(1 + page.getDeviceCount(), page.getChildCount());
    }
}
