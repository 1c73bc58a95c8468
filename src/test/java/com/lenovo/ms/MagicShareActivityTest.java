package com.lenovo.ms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.android.gallery3d.app.DeviceListActivity;
import com.android.gallery3d.gadget.PermissionConfirmActivity;
import com.lenovo.leos.dc.portal.R;
import com.lenovo.lps.sus.SUS;
import com.lenovo.lsf.account.PsLoginActivity;
import com.lenovo.lsf.upgrade.stub.UpgradeServer;
import com.lenovo.ms.backup.ui.SyncToHomeActivity;
import com.lenovo.ms.magicruntime.RuntimeTestSupport;
import com.lenovo.ms.show.ui.MagicShowTabActivity;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MagicShareActivityTest {
    private Application app;
    private final List<ActivityController<MagicShareActivity>> started = new ArrayList<ActivityController<MagicShareActivity>>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        RuntimeTestSupport.bindAppServices(app);
    }

    private MagicShareActivity signedInPortal() {
        app.getSharedPreferences("magicShare2Preferrence", 0).edit().putInt("guide_show_state", 2).commit();
        // the sign-in client's session record of a signed-in user
        app.getSharedPreferences("userdata", 0).edit().putString("LenovoUser#IsLogon", "1").commit();
        MagicShareActivity activity = start();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private MagicShareActivity start() {
        started.add(Robolectric.buildActivity(MagicShareActivity.class).setup());
        return started.get(started.size() - 1).get();
    }

    private String nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next.getComponent().getClassName();
    }

    @After
    public void unbind() {
        // the portals release their apps from the runtime before the services go
        for (ActivityController<MagicShareActivity> portal : started) {
            portal.pause().stop().destroy();
        }
        RuntimeTestSupport.unbindAppServices();
    }

    @Test
    public void firstStartShowsTheGuideAndThenAsksForSignIn() throws Exception {
        MagicShareActivity activity = start();
        Intent guide = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PortalGuideActivity.class.getName(), guide.getComponent().getClassName());

        shadowOf(activity).clearNextStartedActivities();
        shadowOf(activity).receiveResult(guide, Activity.RESULT_OK, null);
        Intent login = null;
        for (long end = System.currentTimeMillis() + 5000; login == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            login = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(login);
        assertEquals(PsLoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void signedInStartShowsThePortalWhoseTilesOpenTheirScreens() {
        MagicShareActivity activity = signedInPortal();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.device_icon_1).getVisibility());

        activity.findViewById(R.id.remote_layout).performClick();
        assertEquals(DeviceListActivity.class.getName(), nextStarted(activity));
        activity.findViewById(R.id.playto_layout).performClick();
        assertEquals(MagicShowTabActivity.class.getName(), nextStarted(activity));
        activity.findViewById(R.id.backup_layout).performClick();
        assertEquals(SyncToHomeActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void menuEntriesReachTheirScreens() {
        MagicShareActivity activity = signedInPortal();
        activity.findViewById(R.id.menu_button).performClick();
        assertTrue(activity.menuDialog.isShowing());
        ListView menu = (ListView) activity.menuDialog.findViewById(R.id.listview);
        assertEquals(8, menu.getAdapter().getCount());

        menu.performItemClick(null, 0, 0);
        assertTrue(nextStarted(activity).startsWith("com.lenovo.lsf.account."));
        menu.performItemClick(null, 1, 1);
        assertEquals(WakeupConfirmActivity.class.getName(), nextStarted(activity));
        menu.performItemClick(null, 2, 2);
        Intent files = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.gallery3d.app.FileListActivity", files.getComponent().getClassName());
        assertTrue(files.getStringExtra("path").endsWith("MagicShare/Receive"));
        menu.performItemClick(null, 6, 6);
        assertEquals(PortalGuideActivity.class.getName(), nextStarted(activity));
        menu.performItemClick(null, 7, 7);
        assertEquals(PortalAbout.class.getName(), nextStarted(activity));
        PortalAbout about = Robolectric.buildActivity(PortalAbout.class).setup().get();
        assertEquals(app.getString(R.string.anyplay_about_version, "1.0"),
                ((TextView) about.findViewById(R.id.anyplay_soft_version)).getText().toString());
        assertTrue(!activity.menuDialog.isShowing());
    }

    private void checkForUpdates(MagicShareActivity activity) throws Exception {
        activity.findViewById(R.id.menu_button).performClick();
        ((ListView) activity.menuDialog.findViewById(R.id.listview)).performItemClick(null, 5, 5);
        for (long end = System.currentTimeMillis() + 10000; SUS.isVersionUpdateStarted() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void checkForUpdatesAsksTheUpdateServerAndInstallsOnlyANewerVersion() throws Exception {
        UpgradeServer server = new UpgradeServer();
        try {
            app.getSharedPreferences("server_address", 0).edit().putString("sus", server.getUpdateUrl()).commit();
            MagicShareActivity activity = signedInPortal();
            String latest = app.getString(R.string.com_lenovo_lsf_update_already_last_version);
            server.offer(app.getPackageName(), 1, new byte[] {1});
            checkForUpdates(activity);
            assertEquals(latest, ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(app).getNextStartedActivity());

            ShadowToast.reset();
            byte[] apk = new byte[300000];
            apk[299999] = 7;
            server.offer(app.getPackageName(), 2, apk);
            checkForUpdates(activity);
            assertFalse(ShadowToast.showedToast(latest));
            assertEquals(2, server.getChecks());
            assertEquals(1, server.getDownloads());
            Intent installer = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, installer.getAction());
            assertEquals("application/vnd.android.package-archive", installer.getType());
            assertArrayEquals(apk, Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
        } finally {
            SUS.finish();
            server.stop();
        }
    }

    @Test
    public void renamingTheDeviceStoresTheTrimmedNameAndShowsIt() {
        MagicShareActivity activity = signedInPortal();
        activity.findViewById(R.id.menu_button).performClick();
        ((ListView) activity.menuDialog.findViewById(R.id.listview)).performItemClick(null, 3, 3);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.device_name_input)).setText("  Living room  ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Living room", Settings.System.getString(app.getContentResolver(), "device_name"));
        assertEquals("Living room", ((TextView) activity.findViewById(R.id.device_name)).getText().toString());
        boolean told = false;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            told |= "android.intent.action.DEVICE_NAME_CHANGED".equals(i.getAction());
        }
        assertTrue(told);
    }

    @Test
    public void permissionConfirmForThisAppOpensThePermissionDialog() {
        MagicShareActivity activity = signedInPortal();
        shadowOf(activity).clearNextStartedActivities();
        // one without extras opens nothing
        activity.sendBroadcast(new Intent("com.lenovo.ms.intent.action.PERMISSION_CONFIRM"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.sendBroadcast(new Intent("com.lenovo.ms.intent.action.PERMISSION_CONFIRM").putExtra("dstappid", "magicshare"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PermissionConfirmActivity.class.getName(), nextStarted(activity));
    }
}
