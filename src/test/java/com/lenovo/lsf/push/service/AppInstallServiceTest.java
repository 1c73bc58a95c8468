package com.lenovo.lsf.push.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.lenovo.lsf.push.receiver.PushReceiver;
import com.lenovo.lsf.push.stat.AbstractData;
import com.lenovo.lsf.push.stat.StatisticsDataImpl;
import com.lenovo.lsf.upgrade.stub.UpgradeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInstallServiceTest {

    private static final String PACKAGE = "com.example.pushed";

    private Application app;

    private UpgradeServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new UpgradeServer();
        server.offer(PACKAGE, 7, "package bytes".getBytes());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A push install request downloads the newer package, hands it to the installer, and the
     * result of the install goes out with the next poll's statistics, once. */
    @Test
    public void pushedInstallIsDownloadedInstalledAndReported() throws Exception {
        Intent intent = PushIntentAware.awareIntent(app, new Intent(AppInstallService.ACTION_INTERNAL_APP_INSTALL));
        intent.putExtra("lastver", "7");
        intent.putExtra("packname", PACKAGE);
        intent.putExtra("url", server.getUpdateUrl().replace("upgrade/1.0/update", PACKAGE + "-7.apk"));
        intent.putExtra("visible", false);
        intent.putExtra("messagefbid", "fb2");
        Robolectric.buildService(AppInstallService.class, intent).create().startCommand(0, 1);
        Intent install = null;
        long end = System.currentTimeMillis() + 15000;
        while ((install = shadowOf(app).getNextStartedActivity()) == null) {
            if (System.currentTimeMillis() > end) {
                fail("no install started");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith(PACKAGE + "-7.apk"));
        assertEquals(1, server.getDownloads());

        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PACKAGE));
        // Robolectric registers manifest receivers without their <data> filters, so this is
        // delivered by hand
        new PushReceiver().onReceive(app, added);
        String stat = StatisticsDataImpl.getInstance().getStatDataXML(app);
        assertTrue(stat, stat.contains("<AppInstall><MessageFBID>fb2</MessageFBID><PkgName>" + PACKAGE
                + "</PkgName><CurVer>-1</CurVer><TargetVer>7</TargetVer><Result>Success</Result>"));
        StatisticsDataImpl.getInstance().postDevice(app);
        assertFalse(AbstractData.appInstallMap.containsKey(PACKAGE));
        assertFalse(StatisticsDataImpl.getInstance().getStatDataXML(app).contains("<AppInstall>"));
    }
}
