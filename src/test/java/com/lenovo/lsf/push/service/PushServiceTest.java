package com.lenovo.lsf.push.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.lenovo.lsf.push.PushTestSupport;
import com.lenovo.lsf.push.dao.PushDAOImpl;
import com.lenovo.ms.push.Constants;
import com.lenovo.ms.push.PushProcessService;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    private PushTestSupport push;

    private ServiceController<PushService> controller;

    @Before
    public void setUp() throws Exception {
        push = new PushTestSupport();
        ContentValues values = new ContentValues();
        values.put("sid", Constants.DEVICE_SID);
        values.put("package", push.app.getPackageName());
        values.put("receiver", Constants.PUSHRECEIVER);
        values.put("expired", String.valueOf(System.currentTimeMillis() + 7L * 24 * 3600 * 1000));
        values.put("pt", "pt1");
        new PushDAOImpl(push.app).insert("registry", values);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.get().setDestroyEnable(true);
        }
        push.server.stop();
    }

    private void startAll() {
        Intent intent = PushIntentAware.awareIntent(push.app,
                PushService.newIntent(push.app, PushService.ACTION_INTERNAL_START_ALL));
        controller = Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
    }

    private int polls() {
        int n = 0;
        for (String request : push.server.getRequests()) {
            if (request.contains("/pushservice/2.1/poll")) {
                n++;
            }
        }
        return n;
    }

    private String lastSt() {
        String st = null;
        for (String request : push.server.getRequests()) {
            if (request.contains("/pushservice/2.1/poll")) {
                st = request.replaceAll(".*lpsst=([^& ]*).*", "$1");
            }
        }
        return st;
    }

    private void awaitPolls(int n) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (polls() < n) {
            if (System.currentTimeMillis() > end) {
                fail("expected " + n + " polls, got " + push.server.getRequests());
            }
            Thread.sleep(20);
        }
    }

    /** START_ALL -> poll -> queued message -> ordered broadcast -> bridge -> app broadcast. */
    @Test
    public void queuedMessageReachesTheApp() throws Exception {
        push.server.queueMessage(Constants.DEVICE_SID,
                "{\"appid\":\"app7\",\"servicetype\":\"photo\",\"action\":\"wakeup\",\"body\":{\"k\":\"v\"}}");
        startAll();
        Intent message = push.awaitBroadcast(Constants.DEVICE_SID);
        assertTrue(message.hasCategory(push.app.getPackageName()));
        Intent bridge = push.awaitStarted(Constants.ACTION_MESSAGE);
        Robolectric.buildService(PushProcessService.class, bridge).create().startCommand(0, 1);
        Intent wakeup = push.awaitBroadcast("app7_photo");
        assertEquals("{\"k\":\"v\"}", wakeup.getStringExtra("body"));
        // the answer's RepID is acknowledged on the next poll of the same connection
        awaitPolls(2);
        List<String> requests = push.server.getRequests();
        assertTrue(requests.get(requests.size() - 1).contains("ack=R1:1"));
    }

    /** A poll refused with 401 gets a new service ticket before the retry polls again. */
    @Test
    public void refusedPollRefreshesServiceTicket() throws Exception {
        push.app.getSharedPreferences("ticketst.pushservice.lps.example", Context.MODE_PRIVATE).edit()
                .putString("Name", "st").putString("Value", "stale-st").putString("Realm", "pushservice.lps.example")
                .commit();
        PushDAONetAware.needToUpdateST = false;
        startAll();
        awaitPolls(1);
        assertEquals("stale-st", lastSt());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) push.app.getSystemService(Context.ALARM_SERVICE));
        Intent retry = null;
        long end = System.currentTimeMillis() + 15000;
        while (retry == null && System.currentTimeMillis() < end) {
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                Intent saved = shadowOf(alarm.operation).getSavedIntent();
                if (saved != null && PushService.ACTION_INTERNAL_START_ALL.equals(saved.getAction())) {
                    retry = saved;
                }
            }
            Thread.sleep(20);
        }
        assertTrue("no retry alarm", retry != null);
        controller.withIntent(retry).startCommand(0, 2);
        awaitPolls(2);
        assertNotEquals("stale-st", lastSt());
        List<String> requests = push.server.getRequests();
        assertTrue(requests.toString(), requests.get(requests.size() - 2).contains("/authen/1.2/st/get"));
    }

    /** A system message shows its notification; a click opens the message's intent. */
    @Test
    public void systemMessageShowsNotification() throws Exception {
        String sys = "<SysMessage><MessageFBID>fb1</MessageFBID><NotifTitle>Title</NotifTitle>"
                + "<NotifContent>Text</NotifContent><NotifFlag>FLAG_AUTO_CANCEL</NotifFlag>"
                + "<NotifVisib>true</NotifVisib><EveType>Activity</EveType>"
                + "<IntentURI>intent:#Intent;action=android.intent.action.VIEW;end</IntentURI></SysMessage>";
        push.server.queueMessage("rsys100", Base64.encodeToString(sys.getBytes("UTF-8"), Base64.NO_WRAP));
        startAll();
        ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) push.app.getSystemService(Context.NOTIFICATION_SERVICE));
        long end = System.currentTimeMillis() + 15000;
        while (notifications.getAllNotifications().isEmpty()) {
            if (System.currentTimeMillis() > end) {
                fail("no notification");
            }
            Thread.sleep(20);
        }
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Title", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        Intent click = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildService(SysMessageIntentService.class, click).create().startCommand(0, 1);
        Intent opened = null;
        end = System.currentTimeMillis() + 15000;
        while ((opened = shadowOf(push.app).getNextStartedActivity()) == null) {
            if (System.currentTimeMillis() > end) {
                fail("nothing opened");
            }
            Thread.sleep(20);
        }
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("fb1", opened.getStringExtra("messagefbid"));
    }

    /** Commands from another package are ignored. */
    @Test
    public void foreignCommandIsIgnored() throws Exception {
        Intent intent = PushService.newIntent(push.app, PushService.ACTION_INTERNAL_START_ALL);
        intent.putExtra("packageName", "other.app");
        controller = Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
        Thread.sleep(1000);
        assertEquals(0, polls());
    }
}
