package com.lenovo.lsf.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PsAuthenServiceLTest {

    private Intent routeAccountPage() {
        // the app opens the page from one of its screens
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PsAuthenServiceL.showAccountPage(caller, "rid1");
        Intent settings = shadowOf(caller).getNextStartedActivity();
        assertEquals(PsUserSettingActivity.class.getName(), settings.getComponent().getClassName());
        PsUserSettingActivity activity = Robolectric.buildActivity(PsUserSettingActivity.class, settings).setup().get();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void accountPageOpensLoginWhenLoggedOut() {
        Intent next = routeAccountPage();
        assertEquals(PsLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("rid1", next.getStringExtra("rid"));
    }

    @Test
    public void accountPageOpensAccountScreenWhenLoggedIn() {
        PsPushUserData.setValue(RuntimeEnvironment.getApplication(), "LenovoUser", "IsLogon", "1");
        Intent next = routeAccountPage();
        assertEquals(MyAccountActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void stDataWhileLoggedOutIsNullWithTheNotLoggedInError() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(null, PsAuthenServiceL.getStData(app, "rid1"));
        assertEquals("202", PsAuthenServiceL.getLastError(app));
        assertEquals(app.getString(PsLoginActivity.getIdentifier(app, "string", "psauthen_error2")),
                PsAuthenServiceL.getLastErrorString(app));
    }

    /** The account app under its package name is used only when it is signed with this app's key. */
    @Test
    public void accountAppIsUsedOnlyWhenSignedWithThisAppsKey() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo accountApp = new PackageInfo();
        accountApp.packageName = "com.lenovo.lsf";
        accountApp.versionName = "V5.0";
        accountApp.applicationInfo = new ApplicationInfo();
        accountApp.applicationInfo.packageName = accountApp.packageName;
        accountApp.signatures = new Signature[] {new Signature("0102")};
        shadowOf(app.getPackageManager()).installPackage(accountApp);
        try {
            PsCheckEnvUtil.bInstallICS = 0;
            assertFalse(PsCheckEnvUtil.isICSApkInstalled(app));
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                    accountApp.signatures;
            PsCheckEnvUtil.bInstallICS = 0;
            assertTrue(PsCheckEnvUtil.isICSApkInstalled(app));
        } finally {
            PsCheckEnvUtil.bInstallICS = 0;
        }
    }

    @Test
    public void md5AuthTokenHashesNamePasswordAndRidOnlyWhenLoggedIn() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(null, PsAuthenServiceL.getMD5AuthToken(app, "rid1"));
        PsPushUserData.setValue(app, "LenovoUser", "UserName", "alice@mail.test");
        PsPushUserData.setValue(app, "LenovoUser", "Password", "secret1");
        assertEquals("44f718e0be9f63aa9f3f86c007aedbd1", PsAuthenServiceL.getMD5AuthToken(app, "rid1"));
    }
}
