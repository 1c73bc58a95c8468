package com.lenovo.lsf.account;

import static com.lenovo.lsf.account.AccountTestSupport.PASSWORD;
import static com.lenovo.lsf.account.AccountTestSupport.USER;
import static com.lenovo.lsf.account.AccountTestSupport.field;
import static com.lenovo.lsf.account.AccountTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.lenovo.lsf.account.stub.SignInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PsLoginActivityTest {
    private Application app;
    private SignInServer server;
    private ActivityController<PsLoginActivity> controller;
    private PsLoginActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AccountTestSupport.startServer(app);
        controller = Robolectric.buildActivity(PsLoginActivity.class, new Intent().putExtra("rid", "rid1")).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void login(String user, String password) {
        activity.LoginAccountEdit.setText(user);
        activity.LoginPasswordEdit.setText(password);
        ((View) fieldOrFail("LoginButton")).performClick();
    }

    private Object fieldOrFail(String name) {
        try {
            return field(activity, name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private String shownError() {
        TextView error = (TextView) fieldOrFail("mError");
        return error.getParent() == null ? null : error.getText().toString();
    }

    private String string(String name) {
        return app.getString(PsLoginActivity.getIdentifier(app, "string", name));
    }

    @Test
    public void loginWithKnownUserStoresSessionBroadcastsAndGivesTickets() throws Exception {
        login(USER, PASSWORD);
        waitFor(() -> activity.isFinishing());

        assertEquals("1", PsPushUserData.getValue(app, "LenovoUser", "IsLogon"));
        assertEquals(USER, PsAuthenServiceL.getUserName(app));
        assertEquals(PsAuthenServiceL.LENOVOUSER_ONLINE, PsAuthenServiceL.getStatus(app));
        boolean online = false;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            online |= "android.intent.action.LENOVOUSER_STATUS".equals(i.getAction()) && "2".equals(i.getStringExtra("status"));
        }
        assertTrue(online);
        String st = PsAuthenServiceL.getStData(app, "rid1");
        assertNotNull(st);
        assertTrue(st.startsWith("ST-"));
        // a second call within the ticket's life is served from the cache
        int requests = server.getRequestCount();
        assertEquals(st, PsAuthenServiceL.getStData(app, "rid1"));
        assertEquals(requests, server.getRequestCount());
    }

    @Test
    public void loginWithAPasswordHoldingAmpersandAndPlusSignsIn() throws Exception {
        server.addUser("erin@mail.test", "se&cret+1", false);
        login("erin@mail.test", "se&cret+1");
        waitFor(() -> activity.isFinishing() || shownError() != null);
        assertNull(shownError());
        assertTrue(activity.isFinishing());
        assertEquals("1", PsPushUserData.getValue(app, "LenovoUser", "IsLogon"));
        assertEquals("erin@mail.test", PsAuthenServiceL.getUserName(app));
    }

    @Test
    public void thirdPartyLoginCallbackOpensTheBindingScreen() {
        activity.findViewById(PsLoginActivity.getIdentifier(app, "id", "login_sina")).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        String url = browser.getDataString();
        assertTrue(url, url.startsWith(server.getBaseUrl() + "wauthen/oauth?"));
        assertTrue(url, url.contains("&n=sina&redirect.uri=com.lenovo.leos.dc.portal.openapp.lenovoid&"));

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "com.lenovo.leos.dc.portal.openapp.lenovoid://errors=191")));
        assertEquals(string("account_link_third_accout_timeout"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "com.lenovo.leos.dc.portal.openapp.lenovoid://isbd=0&appkey=k1&accesstoken=a1&tid=t1&screenname=Sam%20S&name=sina")));
        Intent binding = shadowOf(activity).getNextStartedActivity();
        assertEquals(AccountBindingActivity.class.getName(), binding.getComponent().getClassName());
        assertEquals("a1", binding.getStringExtra("accesstoken"));
        assertEquals("Sam S", binding.getStringExtra("screenname"));
        assertEquals("rid1", binding.getStringExtra("rid"));
    }

    @Test
    public void thirdPartyLoginOfALinkedAccountSignsInAndChecksTheTicket() throws Exception {
        String tgt = server.signInThirdParty(USER);
        Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse(
                "com.lenovo.leos.dc.portal.openapp.lenovoid://isbd=1&un=" + USER + "&lpsutgt=" + tgt + "&ttl=86400"));
        // a callback while no third party login is pending signs nobody in
        controller.newIntent(callback);
        assertNull(PsAuthenServiceL.getUserName(app));
        activity.findViewById(PsLoginActivity.getIdentifier(app, "id", "login_qq")).performClick();
        controller.newIntent(callback);
        waitFor(() -> activity.isFinishing());
        assertEquals(USER, PsAuthenServiceL.getUserName(app));
        assertEquals(tgt, PsPushUserData.getValue(app, "LenovoUser", "TgtData"));
        assertTrue(PsPushUserData.getValue(app, "LenovoUser", "rid1st").startsWith("ST-"));
    }

    @Test
    public void registeringANewAccountSignsItIn() throws Exception {
        activity.viewPager.setCurrentItem(1, false);
        waitFor(() -> activity.VerifyId != null);
        activity.RegisterAccountEdit.setText("carol@mail.test");
        activity.RegisterPasswordEdit.setText("secret2");
        activity.RegisterPasswordAgainEdit.setText("secret2");
        activity.RegisterVerifyCodeEdit.setText(server.getLastCaptchaCode());
        activity.findViewById(PsLoginActivity.getIdentifier(app, "id", "register_button_register")).performClick();
        waitFor(() -> activity.isFinishing());
        assertEquals("secret2", server.getPassword("carol@mail.test"));
        assertEquals("carol@mail.test", PsAuthenServiceL.getUserName(app));
    }

    @Test
    public void wrongPasswordShowsTheErrorText() throws Exception {
        login(USER, "wrongpass");
        waitFor(() -> shownError() != null);
        assertEquals(string("psauthen_error4"), shownError());
        assertNull(PsPushUserData.getValue(app, "LenovoUser", "IsLogon"));
    }

    @Test
    public void unknownUserShowsTheErrorText() throws Exception {
        login("bob@mail.test", PASSWORD);
        waitFor(() -> shownError() != null);
        assertEquals(string("psauthen_error3"), shownError());
    }

    @Test
    public void emptyOrMalformedFieldsShowTheirErrorWithoutARequest() {
        login("", PASSWORD);
        assertEquals(string("lenovouser_login_error5"), shownError());
        login(USER, "");
        assertEquals(string("lenovouser_login_error4"), shownError());
        login(USER, "abc");
        assertEquals(string("lenovouser_register_error3"), shownError());
        login("12345", PASSWORD);
        assertEquals(string("lenovouser_login_error7"), shownError());
        assertEquals(0, server.getRequestCount());
    }
}
