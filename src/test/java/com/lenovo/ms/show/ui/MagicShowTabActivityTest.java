package com.lenovo.ms.show.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;
import android.widget.TextView;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.magicruntime.RuntimeTestSupport;
import com.lenovo.ms.show.photo.GalleryPicker;
import com.lenovo.ms.show.video.app.VideoListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MagicShowTabActivityTest.LayoutTabHostShadow.class)
public class MagicShowTabActivityTest {

    /** Robolectric's TabActivity shadow hands out a new TabHost; this one keeps the layout's. */
    @Implements(TabActivity.class)
    public static class LayoutTabHostShadow extends ShadowActivityGroup {
        @RealObject
        private TabActivity real;

        @Implementation
        protected TabHost getTabHost() {
            return reflector(TabActivityReflector.class, real).getTabHost();
        }

        @ForType(TabActivity.class)
        interface TabActivityReflector {
            @Direct
            TabHost getTabHost();
        }
    }

    private Application app;
    private ActivityController<MagicShowTabActivity> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        RuntimeTestSupport.bindAppServices(app);
        controller = Robolectric.buildActivity(MagicShowTabActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        RuntimeTestSupport.unbindAppServices();
    }

    @Test
    public void opensWithAPhotoTabAndAVideoTab() {
        TabHost tabs = controller.get().getTabHost();
        ShadowTabHost shadowTabs = shadowOf(tabs);

        assertEquals(0, tabs.getCurrentTab());
        assertEquals(GalleryPicker.class.getName(),
                shadowOf(shadowTabs.getSpecByTag("0")).getContentAsIntent().getComponent().getClassName());
        assertEquals(VideoListActivity.class.getName(),
                shadowOf(shadowTabs.getSpecByTag("1")).getContentAsIntent().getComponent().getClassName());
        TextView label = (TextView) shadowOf(shadowTabs.getSpecByTag("1")).getIndicatorAsView()
                .findViewById(R.id.tab_item_textview);
        assertEquals("Videos", label.getText().toString());
    }

    @Test
    public void aPermissionRequestForThePlayAppOpensTheConfirmScreen() {
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(permissionRequest("magicshare"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        app.sendBroadcast(permissionRequest("magicplay"));
        shadowOf(Looper.getMainLooper()).idle();

        Intent confirm = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("TV-1", confirm.getStringExtra("deviceid"));
    }

    /** The broadcast as DeviceServlet.startActivity builds it for a peer's request to the given app. */
    private static Intent permissionRequest(String dstAppId) {
        Intent request = new Intent("com.lenovo.ms.intent.action.PERMISSION_CONFIRM");
        request.putExtra("deviceid", "TV-1");
        request.putExtra("srcappid", "magicplay");
        request.putExtra("dstappid", dstAppId);
        request.putExtra("servicetype", "render");
        return request;
    }
}
