package com.lenovo.ms.backup.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.backup.BackupTestState;
import com.lenovo.ms.backup.SyncSettings;
import com.lenovo.ms.backup.core.AppConstant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SyncSettingActivityTest {

    @Before
    public void freshState() {
        BackupTestState.reset();
    }

    @Test
    public void switchesAreStoredButTheLastContentKindStaysOn() {
        Application app = RuntimeEnvironment.getApplication();
        // set by the backup screen that opens the settings
        AppConstant.setApplicationContext(app);
        AppConstant.setContext(app);
        app.getSharedPreferences(SyncSettings.prefsName, Context.MODE_PRIVATE).edit()
                .putBoolean(SyncSettings.videoKey, false).putBoolean(SyncSettings.audioKey, false).commit();
        SyncSettingActivity settings = Robolectric.buildActivity(SyncSettingActivity.class).setup().get();

        settings.onChanged(settings.findViewById(R.id.sync_setting_switch_autosync), false);
        assertFalse(SyncSettings.getInstance().isAutoSyncInWifi());

        settings.onChanged(settings.findViewById(R.id.sync_setting_switch_synccontent_photo), false);
        assertTrue(SyncSettings.getInstance().isAutoSyncPhoto());
        assertEquals(app.getString(R.string.backup_setting_close_sync_switch_prompt), ShadowToast.getTextOfLatestToast());
    }
}
