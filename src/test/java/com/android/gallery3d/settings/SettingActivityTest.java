package com.android.gallery3d.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.gallery3d.gadget.PermissionConfirmActivity;
import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.backup.ui.SyncToHomeActivityTest;

import com.lenovo.ms.deviceserver.security.permission.PermissionFacade;
import com.lenovo.ms.magicruntime.RuntimeTestSupport;
import com.lenovo.ms.magicruntime.api.DeviceInfo;
import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.magicruntime.api.MagicRuntime;
import com.lenovo.ms.magicruntime.api.impl.DeviceInfoImpl;
import com.lenovo.ms.player.devices.DeviceRegistry;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

    @After
    public void tearDown() throws Exception {
        // onDestroy releases each screen's ServiceManager, so no app stays in the shared registry
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        DeviceRegistry.getInstance().clear();
        RuntimeTestSupport.resetPermissionStore();
        // the process-wide SettingPrefs keeps this test's preferences (a changed download folder): drop it
        java.lang.reflect.Field instance = SettingPrefs.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        RuntimeTestSupport.unbindAppServices();
    }

    private SettingActivity start() {
        RuntimeTestSupport.bindAppServices(RuntimeEnvironment.getApplication());
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        started.add(controller);
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    @Test
    public void storesNetModeAndAValidDownloadFolder() {
        SettingActivity activity = start();
        SettingPrefs prefs = SettingPrefs.getInstance(activity);
        // logged out, the stored "upload on" is turned off at start
        assertFalse(prefs.isUploadEnabled());
        ((RadioGroup) activity.findViewById(R.id.rg_UploadDataNetMode)).check(R.id.rb_meta_3gorwifi);
        assertEquals(2, prefs.getUploadNetMode());

        Button save = (Button) activity.findViewById(R.id.save_download_path);
        EditText path = (EditText) activity.findViewById(R.id.download_path);
        save.performClick();
        path.setText("a.b");
        save.performClick();
        assertEquals(string(R.string.save_path_error), ShadowToast.getTextOfLatestToast());
        assertEquals("Download", prefs.getDownloadSavePath());
        path.setText("Movies");
        save.performClick();
        assertEquals(string(R.string.save_path_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Movies", prefs.getDownloadSavePath());

        activity.findViewById(R.id.download_manager).performClick();
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void uploadNeedsASignedInAccount() {
        SettingActivity activity = start();
        SettingPrefs prefs = SettingPrefs.getInstance(activity);
        CheckBox upload = (CheckBox) activity.findViewById(R.id.uploadData);
        upload.setChecked(false);
        upload.setChecked(true);
        assertFalse(upload.isChecked());
        assertFalse(prefs.isUploadEnabled());
        assertEquals(0, prefs.getUploadNetMode());
        assertEquals(string(R.string.no_login_lenovouser), ShadowToast.getTextOfLatestToast());
        assertTrue(((RadioGroup) activity.findViewById(R.id.rg_UploadDataNetMode)).getCheckedRadioButtonId() == -1);
    }

    @Test
    public void listsBoundDevicesAndUnbindsOne() {
        RuntimeTestSupport.bindAppServices(RuntimeEnvironment.getApplication());
        RuntimeTestSupport.resetPermissionStore();
        ActivityController<PermissionConfirmActivity> dialog = Robolectric.buildActivity(PermissionConfirmActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PermissionConfirmActivity.class)
                        .putExtra("deviceid", "PAD-7")).setup();
        started.add(dialog);
        ShadowLooper.idleMainLooper();
        // a pad that reads this phone's library asks (listed once the runtime is connected), and the dialog allows it always
        DeviceInfoImpl content = new DeviceInfoImpl();
        content.setName("magicshare");
        content.setId("content");
        MagicDevice pad = new MagicDevice();
        pad.setDeviceId("PAD-7");
        pad.setType(MagicDevice.DeviceType.PAD);
        pad.setState(MagicRuntime.OnlineState.ONLINE);
        pad.setInfos(new DeviceInfo[] {content});
        DeviceRegistry.getInstance().register(pad);
        dialog.get().findViewById(R.id.persistent).performClick();

        SettingActivity activity = start();
        ListView list = (ListView) activity.findViewById(R.id.list_bindedDivices);
        TextView count = (TextView) activity.findViewById(R.id.bind_devices);
        assertEquals(activity.getString(R.string.setting_unbind_devices, 1), count.getText().toString());
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        assertEquals("PAD-7", ((TextView) list.getChildAt(0).findViewById(R.id.bindedDevice)).getText().toString());

        list.getChildAt(0).findViewById(R.id.unBindingDevice).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(0, list.getAdapter().getCount());
        assertEquals(activity.getString(R.string.setting_unbind_devices, 0), count.getText().toString());
        // the grant is gone from the permission store
        assertTrue(PermissionFacade.getIssuedTokens(activity).isEmpty());
    }

    @Test
    public void uploadOnAWifiOnlyDeviceShowsTheSyncStatus() {
        SyncToHomeActivityTest.signIn(RuntimeEnvironment.getApplication(), "me");
        SettingActivity activity = start();
        // a device with no mobile radio, connected over wifi
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, cm.getActiveNetworkInfo());
        CheckBox upload = (CheckBox) activity.findViewById(R.id.uploadData);
        upload.setChecked(false);
        int bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size();
        upload.setChecked(true);
        // push binds the sync service
        assertTrue("sync started", shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size() > bound);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayout_upload_status).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
