package com.lenovo.lsf.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.lenovo.lsf.upgrade.stub.UpgradeServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {

    private static final byte[] APK = "a newer package".getBytes();

    private Application app;

    private UpgradeServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Field isMatch = UpgradeManager.class.getDeclaredField("isMatch");
        isMatch.setAccessible(true);
        isMatch.set(null, false);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new UpgradeServer();
        app.getSharedPreferences("server_address", Context.MODE_PRIVATE).edit()
                .putString("http://updates.example/upgrade/1.0/update", server.getUpdateUrl()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private File downloaded(int version) {
        return new File(Environment.getExternalStorageDirectory(), UpgradeManager.Constants.LSF + "-" + version + ".apk");
    }

    /** Without the device service installed, the check asks for it and downloads the newer package. */
    @Test
    public void newerVersionIsDownloaded() throws Exception {
        server.offer(UpgradeManager.Constants.LSF, 3728, APK);
        UpgradeManager.checkUpgrade(app);
        long end = System.currentTimeMillis() + 15000;
        while (!downloaded(3728).exists() || downloaded(3728).length() < APK.length) {
            if (System.currentTimeMillis() > end) {
                fail("nothing downloaded");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertArrayEquals(APK, Files.readAllBytes(downloaded(3728).toPath()));
    }

    /** The server's interval holds off the next check, even after a reboot. */
    @Test
    public void intervalHoldsOffNextCheck() throws Exception {
        server.setInterval(3);
        UpgradeManager.checkUpgrade(app);
        long end = System.currentTimeMillis() + 15000;
        while (app.getSharedPreferences("upgrade", Context.MODE_PRIVATE).getLong("next_date", 0) == 0) {
            if (System.currentTimeMillis() > end) {
                fail("interval not stored");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        UpgradeManager.initOnBootcomplete();
        UpgradeManager.resetCurrentDate(app);
        UpgradeManager.checkUpgrade(app);
        Thread.sleep(1000);
        assertEquals(1, server.getChecks());
    }

    /** An answer without a newer version downloads nothing. */
    @Test
    public void noNewerVersionDownloadsNothing() throws Exception {
        server.offer("other.package", 5, APK);
        UpgradeManager.checkUpgrade(app);
        long end = System.currentTimeMillis() + 15000;
        while (server.getChecks() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(1, server.getChecks());
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(500);
        assertEquals(0, server.getDownloads());
    }
}
