package com.lenovo.lsf.account;

import static com.lenovo.lsf.account.AccountTestSupport.PASSWORD;
import static com.lenovo.lsf.account.AccountTestSupport.USER;
import static com.lenovo.lsf.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import com.lenovo.lsf.account.stub.SignInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MyAccountActivityTest {
    private Application app;
    private SignInServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AccountTestSupport.startServer(app);
        PsUserServerToolkitL.loginUser(app, USER, PASSWORD);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String text(MyAccountActivity activity, String id) {
        return ((TextView) activity.findViewById(PsLoginActivity.getIdentifier(app, "id", id))).getText().toString();
    }

    private String string(String name) {
        return app.getString(PsLoginActivity.getIdentifier(app, "string", name));
    }

    @Test
    public void showsTheAccountAndItsVerificationStatus() throws Exception {
        final MyAccountActivity activity = Robolectric.setupActivity(MyAccountActivity.class);
        assertEquals(USER, text(activity, "myaccount_text_accountinfo"));
        waitFor(() -> string("myaccount_string_statusinfo_not_verify").equals(text(activity, "myaccount_text_statusinfo")));
    }

    @Test
    public void logoutFromTheMenuClearsTheSession() throws Exception {
        assertEquals(1, server.getSessionCount());
        final MyAccountActivity activity = Robolectric.setupActivity(MyAccountActivity.class);
        activity.onOptionsItemSelected(new RoboMenuItem(PsLoginActivity.getIdentifier(app, "id", "logout")));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(PsLoginActivity.getIdentifier(app, "id", "dialog_button_ok")).performClick();
        waitFor(() -> activity.isFinishing());

        assertNull(PsPushUserData.getValue(app, "LenovoUser", "IsLogon"));
        assertNull(PsPushUserData.getValue(app, "LenovoUser", "TgtData"));
        assertEquals(PsAuthenServiceL.LENOVOUSER_OFFLINE, PsAuthenServiceL.getStatus(app));
        assertEquals(0, server.getSessionCount());
        assertNull(PsAuthenServiceL.getStData(app, "rid1"));
    }
}
