package com.android.gallery3d.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.lsf.account.PsLoginActivity;
import com.lenovo.ms.backup.ui.SyncToHomeActivityTest;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The device picker asks for a sign-in first; signed in, it shows the account and then the devices. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {
    private final List<ActivityController<DeviceListActivity>> started =
            new ArrayList<ActivityController<DeviceListActivity>>();

    /** onDestroy releases the picker's and its ArcPage's ServiceManagers from the shared app registry. */
    @After
    public void tearDown() {
        for (ActivityController<DeviceListActivity> controller : started) {
            controller.pause().stop().destroy();
        }
        RuntimeTestSupport.unbindAppServices();
    }

    private DeviceListActivity start() {
        ActivityController<DeviceListActivity> controller = Robolectric.buildActivity(DeviceListActivity.class).setup();
        started.add(controller);
        return controller.get();
    }

    @Test
    public void signedOutShowsTheLoginViewAndItsButtonOpensTheSignInScreen() {
        RuntimeTestSupport.bindAppServices(RuntimeEnvironment.getApplication());
        DeviceListActivity activity = start();

        View login = activity.findViewById(R.id.msview_login_uss);
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.msview_nologin).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.msview_lenovo_id).getVisibility());

        login.performClick();

        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(PsLoginActivity.class.getName(), signIn.getComponent().getClassName());
    }

    @Test
    public void signedInShowsTheAccountAndThenTheDeviceList() {
        RuntimeTestSupport.bindAppServices(RuntimeEnvironment.getApplication());
        SyncToHomeActivityTest.signIn(RuntimeEnvironment.getApplication(), "someone");

        DeviceListActivity activity = start();

        assertEquals(View.GONE, activity.findViewById(R.id.msview_login_uss).getVisibility());
        TextView account = (TextView) activity.findViewById(R.id.msview_lenovo_id);
        assertEquals(View.VISIBLE, account.getVisibility());
        assertEquals("someone", account.getText().toString());
        assertEquals(View.GONE, activity.arcPage.getVisibility());
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, activity.arcPage.getVisibility());
    }

    @Test
    public void aDeviceFoundWhileTheListIsShownIsLaidOutOnceAndTheScreenSettles() {
        RuntimeTestSupport.bindAppServices(RuntimeEnvironment.getApplication());
        SyncToHomeActivityTest.signIn(RuntimeEnvironment.getApplication(), "someone");
        DeviceListActivity activity = start();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

        RuntimeTestSupport.discover(RuntimeTestSupport.pad("P1", "someone"));
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 500 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
        assertTrue("the main looper never goes idle", looper.isIdle());
        assertEquals(2, activity.arcPage.getDeviceCount());
        TextView name = (TextView) activity.arcPage.getChildAt(activity.arcPage.getChildCount() - 1)
                .findViewById(R.id.player_device_name);
        assertEquals("pad", name.getText().toString());
        assertTrue(name.getWidth() > 0);
    }
}
