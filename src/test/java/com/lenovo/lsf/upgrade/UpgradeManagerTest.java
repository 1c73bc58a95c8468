package com.lenovo.lsf.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;

import com.lenovo.lsf.upgrade.stub.UpgradeServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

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

    /** A self-signed RSA certificate, the signature of the installed packages. */
    private static final String CERT = "MIIBcTCCARugAwIBAgIUUv2WY0IvEJTbN9F8+rq4wZZ+/BMwDQYJKoZIhvcNAQELBQAwDDEKMAgGA1UEAwwBdDAgFw0yNjEyMTYy"
            + "MTE4MzhaGA8yMTI2MTEyMjIxMTgzOFowDDEKMAgGA1UEAwwBdDBcMA0GCSqGSIb3DQEBAQUAA0sAMEgCQQC6I2RfKzlSu/1oHJtq"
            + "u8QAzbBNO9F7E965SzRh6Pe1uZCRFFHwbRCdgNdQbg0z+RyCnN6+wUVUdnAH4JKWiNgTAgMBAAGjUzBRMB0GA1UdDgQWBBRSyta6"
            + "MCqMZbGQjwuYCzDtj3/lCjAfBgNVHSMEGDAWgBRSyta6MCqMZbGQjwuYCzDtj3/lCjAPBgNVHRMBAf8EBTADAQH/MA0GCSqGSIb3"
            + "DQEBCwUAA0EAJClERyJt5+JKeY1CghWih1NHr9WTxCR5ekdMUxu+Oo6l/ilVbtLaAt37Wd/Z9xkFmEmUQf6P/Ka1L+OHVj4WRA==";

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
                .putString("https://updates.example/upgrade/1.0/update", server.getUpdateUrl()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private File downloaded(int version) {
        return new File(Environment.getExternalStorageDirectory(), UpgradeManager.Constants.LSF + "-" + version + ".apk");
    }

    private void awaitDownloaded(int version) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        Intent installer;
        while ((installer = shadowOf(app).getNextStartedActivity()) == null) {
            if (System.currentTimeMillis() > end) {
                fail("nothing downloaded");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Uri.fromFile(downloaded(version)), installer.getData());
        assertArrayEquals(APK, Files.readAllBytes(downloaded(version).toPath()));
    }

    private void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.signatures = new Signature[] {new Signature(Base64.decode(CERT, Base64.DEFAULT))};
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Without the device service installed, each check asks for it and installs the newer package, resumed if cut short. */
    @Test
    public void newerVersionIsDownloaded() throws Exception {
        server.offer(UpgradeManager.Constants.LSF, 3728, APK);
        for (int i = 0; i < 3; i++) {
            UpgradeManager.checkUpgrade(app);
            awaitDownloaded(3728);
            if (i == 0) {
                Files.write(downloaded(3728).toPath(), Arrays.copyOf(APK, 5));
            }
        }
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

    /** With tracked packages installed, only the one older than the offered version is downloaded. */
    @Test
    public void onlyOlderInstalledPackageIsDownloaded() throws Exception {
        install(UpgradeManager.Constants.LSF, 3000);
        install(UpgradeManager.Constants.PAYMENT, 5);
        server.offer(UpgradeManager.Constants.LSF, 3728, APK);
        server.offer(UpgradeManager.Constants.PAYMENT, 5, APK);
        UpgradeManager.checkUpgrade(app);
        awaitDownloaded(3728);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.getChecks());
        assertEquals(1, server.getDownloads());
    }
}
