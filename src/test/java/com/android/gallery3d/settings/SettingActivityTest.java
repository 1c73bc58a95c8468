package com.android.gallery3d.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.lenovo.leos.dc.portal.R;

import com.lenovo.ms.magicruntime.RuntimeTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private SettingActivity start() {
        RuntimeTestSupport.bindAppServices(RuntimeEnvironment.getApplication());
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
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
}
