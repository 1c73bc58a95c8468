package com.lenovo.lsf.account;

import static com.lenovo.lsf.account.AccountTestSupport.PASSWORD;
import static com.lenovo.lsf.account.AccountTestSupport.USER;
import static com.lenovo.lsf.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.lsf.account.stub.SignInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountBindingActivityTest {
    private Application app;
    private SignInServer server;
    private AccountBindingActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AccountTestSupport.startServer(app);
        // no SIM: the account is linked with a name and password, not by phone message
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
        Intent intent = new Intent().putExtra("accesstoken", "a1").putExtra("tid", "t1")
                .putExtra("name", "sina").putExtra("screenname", "Sam").putExtra("thirddesc", "blog");
        activity = Robolectric.buildActivity(AccountBindingActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void bind(String user, String password) {
        ((EditText) view("account_binging_edit_account")).setText(user);
        ((EditText) view("account_binging_edit_password")).setText(password);
        view("account_binding_ok").performClick();
    }

    private android.view.View view(String id) {
        return activity.findViewById(PsLoginActivity.getIdentifier(app, "id", id));
    }

    @Test
    public void linkingWithTheAccountPasswordSignsIn() throws Exception {
        assertEquals("Sam", ((TextView) view("binding_welcome")).getText().toString());
        bind(USER, PASSWORD);
        waitFor(() -> activity.isFinishing());
        assertEquals("1", PsPushUserData.getValue(app, "LenovoUser", "IsLogon"));
        assertEquals(USER, PsPushUserData.getValue(app, "DataCache", "UserName"));
        assertEquals(1, server.getSessionCount());
    }

    @Test
    public void wrongPasswordShowsTheErrorText() throws Exception {
        bind(USER, "wrongpass");
        waitFor(() -> view("text_error") != null);
        assertEquals(app.getString(PsLoginActivity.getIdentifier(app, "string", "lenovouser_login_error2")),
                ((TextView) view("text_error")).getText().toString());
    }
}
