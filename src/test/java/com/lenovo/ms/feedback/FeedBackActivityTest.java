package com.lenovo.ms.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.feedback.standin.FeedBackServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    private Application app;
    private FeedBackServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new FeedBackServer();
        app.getSharedPreferences(FeedBackUtil.PREFS, Context.MODE_PRIVATE).edit()
                .putString(FeedBackUtil.PREF_COMMIT_URL, server.getCommitUrl()).commit();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private void setConnected(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    private FeedBackActivity commit(String text) {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class,
                new Intent(app, FeedBackActivity.class).putExtra("module", "backup")).setup().get();
        ((EditText) activity.findViewById(R.id.text)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals((500 - text.length()) + " characters left",
                ((TextView) activity.findViewById(R.id.prompt)).getText().toString());
        activity.findViewById(R.id.commit).performClick();
        return activity;
    }

    private int storedRows() {
        Cursor cursor = FeedBackDatabase.getInstance(app).queryFeedbacks();
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @Test
    public void onlineFeedbackIsSentToTheServer() throws Exception {
        setConnected(true);
        FeedBackActivity activity = commit("works\nwell");
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(activity.isFinishing());
        assertEquals(1, server.getReceived().size());
        JSONObject sent = new JSONObject(server.getReceived().get(0));
        assertEquals("workswell", sent.getString("advice"));
        assertEquals("backup", sent.getString("module"));
        assertEquals(0, storedRows());
    }

    @Test
    public void offlineFeedbackIsKeptAndSentWhenTheNetworkReturns() throws Exception {
        setConnected(false);
        FeedBackActivity activity = commit("later");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(1, storedRows());
        assertEquals(0, server.getReceived().size());

        // still offline: the receiver starts nothing
        new FeedBackNetChangeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNull(shadowOf(app).getNextStartedService());

        // the manifest routes connectivity changes to the receiver
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        boolean registered = false;
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(change, 0)) {
            registered |= FeedBackNetChangeReceiver.class.getName().equals(info.activityInfo.name);
        }
        assertTrue(registered);
        setConnected(true);
        new FeedBackNetChangeReceiver().onReceive(app, change);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FeedBackService.class.getName(), started.getComponent().getClassName());

        Robolectric.buildService(FeedBackService.class, started).create().startCommand(0, 1);
        for (int i = 0; i < 100 && storedRows() > 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(0, storedRows());
        assertEquals("later", new JSONObject(server.getReceived().get(0)).getString("advice"));
    }
}
