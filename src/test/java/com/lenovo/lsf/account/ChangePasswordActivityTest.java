package com.lenovo.lsf.account;

import static com.lenovo.lsf.account.AccountTestSupport.PASSWORD;
import static com.lenovo.lsf.account.AccountTestSupport.USER;
import static com.lenovo.lsf.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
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
public class ChangePasswordActivityTest {
    private Application app;
    private SignInServer server;
    private ChangePasswordActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AccountTestSupport.startServer(app);
        PsUserServerToolkitL.loginUser(app, USER, PASSWORD);
        activity = Robolectric.buildActivity(ChangePasswordActivity.class,
                new Intent().putExtra("isPasswordSet", true)).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void change(String oldPassword, String newPassword, String confirm) {
        edit("change_edit_oldpassword").setText(oldPassword);
        edit("change_edit_newpassword").setText(newPassword);
        edit("change_edit_confirmpassword").setText(confirm);
        activity.findViewById(PsLoginActivity.getIdentifier(app, "id", "change_button_confirm")).performClick();
    }

    private EditText edit(String id) {
        return (EditText) activity.findViewById(PsLoginActivity.getIdentifier(app, "id", id));
    }

    private String shownError() {
        TextView error = (TextView) activity.findViewById(PsLoginActivity.getIdentifier(app, "id", "change_text_error"));
        return error == null ? null : error.getText().toString();
    }

    private String string(String name) {
        return app.getString(PsLoginActivity.getIdentifier(app, "string", name));
    }

    @Test
    public void changingThePasswordUpdatesServerAndSession() throws Exception {
        final String oldTgt = PsPushUserData.getValue(app, "LenovoUser", "TgtData");
        change(PASSWORD, "newsecret", "newsecret");
        // the session signs in again with the new password and holds a new TGT
        waitFor(() -> "newsecret".equals(server.getPassword(USER))
                && PsPushUserData.getValue(app, "LenovoUser", "TgtData") != null
                && !oldTgt.equals(PsPushUserData.getValue(app, "LenovoUser", "TgtData")));
        assertEquals("newsecret", PsPushUserData.getValue(app, "LenovoUser", "Password"));
    }

    @Test
    public void wrongOldPasswordShowsTheErrorText() throws Exception {
        change("notmine", "newsecret", "newsecret");
        waitFor(() -> shownError() != null);
        assertEquals(string("lenovouser_change_error1"), shownError());
        assertEquals(PASSWORD, server.getPassword(USER));
    }

    @Test
    public void mismatchedOrShortPasswordsShowTheirErrorWithoutARequest() {
        int requests = server.getRequestCount();
        change(PASSWORD, "newsecret", "other");
        assertEquals(string("lenovouser_change_error2"), shownError());
        change(PASSWORD, "abc", "abc");
        assertEquals(string("lenovouser_change_error3"), shownError());
        change("", "newsecret", "newsecret");
        assertEquals(string("change_string_please_input_oldpassword"), shownError());
        assertEquals(requests, server.getRequestCount());
    }
}
