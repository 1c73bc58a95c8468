package com.lenovo.ms.backup.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.backup.BackupTestState;
import com.lenovo.ms.backup.SyncDeviceManager;
import com.lenovo.ms.backup.background.FileChangeObserverService;
import com.lenovo.ms.feedback.FeedBackActivity;
import com.lenovo.ms.magicruntime.api.DeviceInfo;
import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.magicruntime.api.MagicRuntime;
import com.lenovo.ms.magicruntime.api.impl.DeviceInfoImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SyncToHomeActivityTest {

    /** A home computer as discovery reports it, offering the homesync service at the address. */
    public static MagicDevice homeComputer(String user, String homesync) {
        DeviceInfo info = new DeviceInfoImpl();
        info.setId("homesync");
        info.setName("magicbackup");
        info.setAddress(homesync);
        MagicDevice device = new MagicDevice();
        device.setDeviceId("pc-1");
        device.setName("Home computer");
        device.setType(MagicDevice.DeviceType.PC);
        device.setConnection(MagicDevice.ConnectionType.INTRANET);
        device.setState(MagicRuntime.OnlineState.ONLINE);
        device.setGroupId(user);
        device.setInfos(new DeviceInfo[] {info});
        return device;
    }

    public static void signIn(Application app, String user) {
        // what the sign-in screens store after a successful login
        app.getSharedPreferences("userdata", 0).edit().putString("LenovoUser#IsLogon", "1")
                .putString("LenovoUser#UserName", user).commit();
    }

    static SyncToHomeActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        BackupTestState.bindRuntimeServices(app);
        ActivityController<SyncToHomeActivity> controller = Robolectric.buildActivity(SyncToHomeActivity.class);
        controller.create();
        // the activity starts the observer service
        Intent started = shadowOf(app).getNextStartedService();
        while (started.getComponent() == null
                || !FileChangeObserverService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(FileChangeObserverService.class, started).create();
        controller.start().resume().visible();
        // the start thread has connected the runtime once it registered the device listener
        for (int i = 0; i < 200 && controller.get().listener == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Before
    public void freshState() {
        BackupTestState.reset();
    }

    @Test
    public void loggedOutShowsTheSignInView() {
        SyncToHomeActivity activity = open();

        assertEquals(0, activity.currentView.getViewType());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_uss).getVisibility());

        // the options menu leads to the feedback screen
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_feedback));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedBackActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SyncToHomeActivity", next.getStringExtra("module"));
    }

    @Test
    public void loggedInWithAKnownHomeDeviceShowsIt() {
        Application app = RuntimeEnvironment.getApplication();
        signIn(app, "alice");
        com.lenovo.ms.backup.core.AppConstant.setApplicationContext(app);
        SyncDeviceManager.getInstance().addDevice(homeComputer("alice", "http://127.0.0.1:1/v1/homesync/"));

        SyncToHomeActivity activity = open();

        // auto backup on Wi-Fi is on by default: the opened related-device view
        assertEquals(1, activity.currentView.getViewType());
        assertEquals("Home computer",
                ((android.widget.TextView) activity.findViewById(R.id.device_alias)).getText().toString());
    }
}
