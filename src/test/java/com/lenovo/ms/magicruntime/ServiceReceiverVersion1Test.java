package com.lenovo.ms.magicruntime;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceReceiverVersion1Test {

    @Test
    public void checkVersionIsAnsweredWithThisPackagesVersionService() {
        Application app = RuntimeEnvironment.getApplication();
        final List<Intent> results = new ArrayList<Intent>();
        app.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                results.add(intent);
            }
        }, new IntentFilter("com.lenovo.ms.magicruntime.CHECK_VERSION_RESULT"));

        app.sendBroadcast(new Intent("com.lenovo.ms.magicruntime.CHECK_VERSION"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        Intent result = results.get(0);
        assertEquals(app.getPackageName(), result.getStringExtra("PackageName"));
        assertEquals(VersionService.class.getName(), result.getStringExtra("ServiceName"));
        assertEquals(1, result.getIntExtra("Version", 0));
        assertEquals(1, result.getIntExtra("ServiceCount", 0));
    }
}
