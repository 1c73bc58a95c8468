package com.lenovo.ms.backup.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.lenovo.ms.backup.BackupTestState;
import com.lenovo.ms.backup.SyncSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SyncNetChangeReceiverTest {

    private static final Intent BOOT = new Intent(Intent.ACTION_BOOT_COMPLETED);

    private static void setAutoSync(Application app, boolean on) {
        app.getSharedPreferences(SyncSettings.prefsName, Context.MODE_PRIVATE).edit()
                .putBoolean(SyncSettings.autoSyncInWifiKey, on).commit();
    }

    @Before
    public void freshState() {
        BackupTestState.reset();
    }

    @Test
    public void bootWithAutoSyncStartsTheFileObserver() {
        Application app = RuntimeEnvironment.getApplication();
        boolean registered = false;
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(BOOT, 0)) {
            registered |= SyncNetChangeReceiver.class.getName().equals(info.activityInfo.name);
        }
        assertTrue(registered);

        setAutoSync(app, true);
        new SyncNetChangeReceiver().onReceive(app, BOOT);

        assertEquals(FileChangeObserverService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void bootWithAutoSyncOffStartsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        setAutoSync(app, false);
        new SyncNetChangeReceiver().onReceive(app, BOOT);

        assertNull(shadowOf(app).getNextStartedService());
    }
}
