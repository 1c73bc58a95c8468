/*
 * Schedules and cancels a daily repeating wake-up alarm that starts PushService with the
 * DAY_POLL_FLAG_CLEAN action. The AlarmManager and PendingIntent are created lazily and cached in
 * static fields. Both public methods are synchronized on the class, and they reuse the cached
 * PendingIntent, so cancel targets the same intent that set registered.
 */
package com.lenovo.lsf.push.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lenovo.lsf.push.log.PushLog;

public class DayPollFlagCleanProxy {

    private static AlarmManager alarmManager;
    /**
     * cancel only removes an alarm whose PendingIntent matches the one passed to set, and keeping
     * one cached instance guarantees that match.
     */
    private static PendingIntent pendIntent;

    public synchronized static void cancelDayPollFlagCleanAlarm(Context context) {
        AlarmManager am=getAlarmManager(context);
        PendingIntent pi=getPendingIntent(context);
        am.cancel(pi);
        PushLog.log(context, PushLog.LEVEL.INFO, "DayPollFlagCleanProxy.cancelDayPollFlagCleanAlarm", "day poll flag clean repeating alarm timer has been canceled !!!");
    }

    private static AlarmManager getAlarmManager(Context context) {
        if (alarmManager == null) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }
        return alarmManager;
    }

    private static PendingIntent getPendingIntent(Context context) {
        if (pendIntent == null) {
            Intent intent = PushService.newIntent(context, "com.lenovo.lsf.intent.internal.DAY_POLL_FLAG_CLEAN");
            intent = PushIntentAware.awareIntent(context, intent);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent and
            // replaces its extras.
            pendIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return pendIntent;
    }

    public synchronized static void setDayPollFlagCleanAlarm(Context context, long triggerTime) {
        AlarmManager am=getAlarmManager(context);
        PendingIntent pi=getPendingIntent(context);
        long currenttime = System.currentTimeMillis();
        // A trigger time in the past is clamped to now. For example, with the current time at 1000
        // and triggerTime 500, the alarm first fires at 1000.
        long triggertime = currenttime>triggerTime?currenttime:triggerTime;
        // Inexact repeating lets the system shift delivery, and the alarm repeats about every
        // INTERVAL_DAY (24 hours) until cancelled.
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, triggertime, AlarmManager.INTERVAL_DAY, pi);
        PushLog.log(context, PushLog.LEVEL.INFO, "DayPollFlagCleanProxy.setDayPollFlagCleanAlarm", "day poll flag clean repeating alarm timer has been set, triggerTime:"+triggertime+"(Inexact) !!!");
    }
}
