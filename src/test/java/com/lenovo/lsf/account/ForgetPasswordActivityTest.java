package com.lenovo.lsf.account;

import static com.lenovo.lsf.account.AccountTestSupport.USER;
import static com.lenovo.lsf.account.AccountTestSupport.field;
import static com.lenovo.lsf.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import android.view.View;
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
public class ForgetPasswordActivityTest {
    private Application app;
    private SignInServer server;
    private ForgetPasswordActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AccountTestSupport.startServer(app);
        activity = Robolectric.buildActivity(ForgetPasswordActivity.class, new Intent().putExtra("username", USER))
                .setup().get();
        waitFor(() -> field(activity, "mVerifyId") != null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private View view(String id) {
        return activity.findViewById(PsLoginActivity.getIdentifier(app, "id", id));
    }

    private void reset(String code) {
        ((EditText) view("forget_edit_verifycode")).setText(code);
        view("forget_button_reset").performClick();
    }

    @Test
    public void resetWithTheCaptchaCodeAsksTheServerAndShowsSuccess() throws Exception {
        assertEquals(USER, ((EditText) view("forget_edit_account")).getText().toString());
        reset(server.getLastCaptchaCode());
        waitFor(() -> view("forget_button_reset") == null);
        assertEquals(true, server.isResetRequested(USER));
    }

    @Test
    public void wrongCaptchaCodeShowsTheFailureText() throws Exception {
        reset("00000");
        final String failure = app.getString(PsLoginActivity.getIdentifier(app, "string", "forget_failure"));
        waitFor(() -> failure.equals(((TextView) view("forget_text_error")).getText().toString()));
        assertFalse(server.isResetRequested(USER));
    }
}
