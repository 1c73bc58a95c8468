package org.zenbevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmManagerTimerTest {

    private final List<Timeout> fired = new ArrayList<Timeout>();

    private final TimeoutHandler handler = new TimeoutHandler() {
        public void handle(Timeout timeout, Context context) {
            fired.add(timeout);
        }
    };

    @Test
    public void scheduledHandlerRunsOnceWhenItsAlarmExpires() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        AlarmManagerTimer timer = new AlarmManagerTimerFactory().initAlarmManagerTimer(app);

        long before = System.currentTimeMillis();
        Timeout timeout = timer.schedule(handler, 30, TimeUnit.SECONDS);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= before + 30000);
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.lenovo.lsf.intent.internal.ALARM_TIMER_SERVICE", intent.getAction());
        int requestCode = intent.getIntExtra("requestCode", -1);
        assertEquals(timeout.getRequestCode(), requestCode);

        // the alarm's intent reaches the timer as expire(requestCode)
        timer.expire(requestCode);
        timer.expire(requestCode);
        assertEquals(1, fired.size());
        assertEquals(timeout, fired.get(0));
    }

    @Test
    public void destroyingTheTimerCancelsItsAlarms() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        AlarmManagerTimerFactory factory = new AlarmManagerTimerFactory();
        AlarmManagerTimer timer = factory.initAlarmManagerTimer(app);
        Timeout timeout = timer.schedule(handler, 1, TimeUnit.MINUTES);

        factory.destroyAlarmManagerTimer(app);

        assertNull(alarms.peekNextScheduledAlarm());
        assertNull(factory.getAlarmManagerTimer(app));
        timer.expire(timeout.getRequestCode());
        assertTrue(fired.isEmpty());
    }
}
