package com.lenovo.lsf.sdac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lenovo.lsf.sdac.stub.RegistrationServer;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class SDACReceiverTest {

    private static final String IMEI = "861234567890123";

    private Application app;

    private RegistrationServer server;

    /** The phone's call log: calls with a number and a duration. */
    public static class CallLogProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, duration INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("calls", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = db.insert("calls", null, values);
            getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
            return Uri.withAppendedPath(uri, String.valueOf(id));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the registration flow keeps its state in statics: start each test afresh
        set(SDACManager.class, "registered", 0);
        set(SDACManager.class, "started", false);
        set(SDACRegisterHandler.class, "instance", null);
        set(SDACRegisterHandler.class, "times", 0);
        set(SDACRegisterThread.class, "check", null);
        set(com.lenovo.lsf.push.service.DayPollFlagCleanProxy.class, "alarmManager", null);
        set(com.lenovo.lsf.push.service.DayPollFlagCleanProxy.class, "pendIntent", null);
        server = new RegistrationServer(30);
        app.getSharedPreferences("server_address", Context.MODE_PRIVATE).edit()
                .putString("http://203.0.113.10:108/salereg/C", server.getSaleRegistrationUrl())
                .putString("http://register.example/sdac/1.0/C", server.getPushRegistrationUrl()).commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSubscriberId("460001234567890");
        shadowOf(tm).setDeviceId(IMEI);
        Robolectric.buildContentProvider(CallLogProvider.class).create(CallLog.AUTHORITY);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private Intent alarm(String action) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            Intent saved = shadowOf(alarm.operation).getSavedIntent();
            if (saved != null && action.equals(saved.getAction())) {
                return saved;
            }
        }
        return null;
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Boot of an unregistered phone arms the registration alarm two hours ahead. */
    @Test
    public void bootSetsRegistrationAlarm() {
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertTrue(alarm(SDACTimeCheckHandler.SDAC_ALARM_ACTION) != null);
        ShadowAlarmManager.ScheduledAlarm next = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, next.type);
        assertTrue(next.triggerAtTime >= SystemClock.elapsedRealtime() + SDACTimeCheckHandler.TIME_ELAPSED - 1000);
        assertNull(alarm("com.lenovo.lsf.intent.internal.DAY_POLL_FLAG_CLEAN"));
    }

    /** A registered phone starts no registration, but arms the daily poll-count reset. */
    @Test
    public void bootOfRegisteredPhoneSetsDayPollAlarmOnly() {
        Settings.System.putInt(app.getContentResolver(), "sdac", 1);
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        assertNull(alarm(SDACTimeCheckHandler.SDAC_ALARM_ACTION));
        assertTrue(alarm("com.lenovo.lsf.intent.internal.DAY_POLL_FLAG_CLEAN") != null);
    }

    /** An error page of the sale server is no answer: the next run checks again and registers. */
    @Test
    public void checkIsAskedAgainAfterAnErrorPage() {
        String sale = "http://203.0.113.10:108/salereg/C";
        app.getSharedPreferences("server_address", Context.MODE_PRIVATE).edit()
                .putString(sale, server.getSaleRegistrationUrl() + "x").commit();
        new SDACRegisterThread(app).run();
        app.getSharedPreferences("server_address", Context.MODE_PRIVATE).edit()
                .putString(sale, server.getSaleRegistrationUrl()).commit();
        new SDACRegisterThread(app).run();
        assertTrue(server.isRegistered(IMEI));
    }

    /** After the alarm, the first real call made since boot sends the registration. */
    @Test
    public void firstRealCallSendsRegistration() throws Exception {
        broadcast(Intent.ACTION_BOOT_COMPLETED);
        broadcast(SDACTimeCheckHandler.SDAC_ALARM_ACTION);
        ContentValues shortCall = new ContentValues();
        shortCall.put("number", "10086");
        shortCall.put("duration", 40);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, shortCall);
        Thread.sleep(300);
        assertTrue(server.getRequests().isEmpty());

        ContentValues call = new ContentValues();
        call.put("number", "13812345678");
        call.put("duration", 40);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        long end = System.currentTimeMillis() + 15000;
        while (Settings.System.getInt(app.getContentResolver(), "sdacpush", 0) != 1) {
            if (System.currentTimeMillis() > end) {
                fail("no registration: " + server.getRequests());
            }
            Thread.sleep(20);
        }
        assertTrue(server.isRegistered(IMEI));
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), "sdac", 0));
        assertEquals(3, server.getRequests().size());
        assertTrue(server.getRequests().get(0).startsWith("GET /salereg/C?N=66604"));
        assertTrue(server.getRequests().get(2).startsWith("POST /sdac/1.0/C"));
    }
}
