package com.lenovo.lsf.push.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.lenovo.lsf.push.PushTestSupport;
import com.lenovo.lsf.push.receiver.PushReceiver;
import com.lenovo.ms.push.Constants;
import com.lenovo.ms.push.PushProcessService;

import java.util.List;
import java.util.function.BooleanSupplier;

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

    private static final String NOTES = "com.example.notes";

    private static final String NOTES_SID = "notes_sid";

    private PushTestSupport push;

    private ServiceController<PushService> controller;

    private ServiceController<TicketIntentService> tickets;

    private int startId = 1;

    @Before
    public void setUp() throws Exception {
        push = new PushTestSupport();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.get().setDestroyEnable(true);
        }
        if (tickets != null) {
            tickets.destroy();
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

    /** Runs the main looper and the push services started so far, as the system does, until done. */
    private void await(String what, BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent next = shadowOf(push.app).getNextStartedService(); next != null;
                    next = shadowOf(push.app).getNextStartedService()) {
                String service = push.app.getPackageManager().resolveService(next, 0).serviceInfo.name;
                if (service.equals(PushService.class.getName())) {
                    if (controller == null || shadowOf(controller.get()).isStoppedBySelf()) {
                        controller = Robolectric.buildService(PushService.class, next).create();
                    }
                    controller.withIntent(next).startCommand(0, ++startId);
                } else if (service.equals(TicketIntentService.class.getName())) {
                    tickets.withIntent(next).startCommand(0, ++startId);
                } else if (Constants.ACTION_MESSAGE.equals(next.getAction())) {
                    Robolectric.buildService(PushProcessService.class, next).create().startCommand(0, ++startId);
                }
            }
            if (System.currentTimeMillis() > end) {
                fail(what + ": " + push.server.getRequests());
            }
            Thread.sleep(20);
        }
    }

    private int sent(String action, String key, String value) {
        int n = 0;
        for (Intent intent : shadowOf(push.app).getBroadcastIntents()) {
            if (action.equals(intent.getAction()) && value.equals(intent.getStringExtra(key))) {
                n++;
            }
        }
        return n;
    }

    private void register(String sid, String pkg, String receiver) {
        Intent intent = new Intent(PushReceiver.ACTION_REGISTER);
        intent.putExtra("sid", sid);
        intent.putExtra("package_name", pkg);
        intent.putExtra("receiver_name", receiver);
        push.app.sendBroadcast(intent);
    }

    /** A message for each app; the bridge hands its own on as the wake-up broadcast of app7's photo service. */
    private void queueMessages(String n) {
        push.server.queueMessage(Constants.DEVICE_SID,
                "{\"appid\":\"app7\",\"servicetype\":\"photo\",\"action\":\"wakeup\",\"body\":{\"k\":\"" + n + "\"}}");
        push.server.queueMessage(NOTES_SID, n);
    }

    /** Each app got the message once. */
    private boolean gotMessages(String n) {
        return sent("app7_photo", "body", "{\"k\":\"" + n + "\"}") == 1 && sent(NOTES_SID, "body", n) == 1;
    }

    /**
     * A fresh install: this app's bridge and another app register their SIDs while the push service
     * starts polling; both get their tickets, then their messages, also one queued while the push
     * switch was off.
     */
    @Test
    public void registeredAppsGetTicketsAndMessages() throws Exception {
        push.server.addService(Constants.DEVICE_SID);
        push.server.addService(NOTES_SID);
        tickets = Robolectric.buildService(TicketIntentService.class).create();
        register(Constants.DEVICE_SID, push.app.getPackageName(), Constants.PUSHRECEIVER);
        register(NOTES_SID, NOTES, NOTES + ".PUSH");
        await("tickets", () -> sent(Constants.PUSHRECEIVER, "result", "success") == 1
                && sent(NOTES + ".PUSH", "result", "success") == 1);
        queueMessages("m1");
        await("first messages", () -> gotMessages("m1"));
        push.app.sendBroadcast(new Intent(PushReceiver.ACTION_SWITCH_OFF));
        await("switched off", () -> shadowOf(controller.get()).isStoppedBySelf());
        queueMessages("m2");
        push.app.sendBroadcast(new Intent(PushReceiver.ACTION_SWITCH_ON));
        await("messages after switch-on", () -> gotMessages("m2"));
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

    /** Commands from another package are ignored, and no other app can start the push services. */
    @Test
    public void foreignCommandIsIgnored() throws Exception {
        for (Class<?> service : new Class<?>[] {PushService.class, TicketIntentService.class,
                AppInstallService.class, SysMessageIntentService.class}) {
            assertFalse(service.getName(), push.app.getPackageManager()
                    .getServiceInfo(new ComponentName(push.app, service), 0).exported);
        }
        Intent intent = PushService.newIntent(push.app, PushService.ACTION_INTERNAL_START_ALL);
        intent.putExtra("packageName", "other.app");
        controller = Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
        Thread.sleep(1000);
        assertEquals(0, polls());
    }
}
