package com.lenovo.lsf.push.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.lenovo.lsf.push.log.PushLog;

public class PushMessagePollDelayRetryProxy
{
  public static final int POLL_DELAY_RETRY_INTERVAL = 10000;
  private AlarmManager alarmManager;
  private PendingIntent pendIntent;

  private AlarmManager getAlarmManager(Context context)
  {
    if (this.alarmManager == null)
      this.alarmManager = ((AlarmManager)context.getSystemService("alarm"));
    return this.alarmManager;
  }

  /**
   * The intent is built once and cached, and the same request
   * code lets cancel match the alarm that set created.
   */
  private PendingIntent getPendingIntent(Context context)
  {
    if (this.pendIntent == null)
      this.pendIntent = PendingIntent.getService(context, 0, PushIntentAware.awareIntent(context, PushService.newIntent(context, "com.lenovo.lsf.intent.internal.START_ALL_SERVICE")), PendingIntent.FLAG_UPDATE_CURRENT);
    return this.pendIntent;
  }

  public synchronized void cancelPollRetryAlarm(Context context)
  {
    AlarmManager alarmManager = getAlarmManager(context);
    PendingIntent pendingIntent = getPendingIntent(context);
    alarmManager.cancel(pendingIntent);
    PushLog.log(context, PushLog.LEVEL.INFO, "PushMessagePollDelayRetryProxy.cancelPollRetryAlarm", "poll delay retry alarm timer has been canceled !!!");
  }

  /**
   * Delay grows linearly: retryCount 3 fires 30 000 ms from now, and 0 fires immediately. The
   * product is int arithmetic, so retryCount must stay below 214 748.
   */
  public synchronized void setPollRetryAlarm(Context context, int retryCount)
  {
    AlarmManager alarmManager = getAlarmManager(context);
    PendingIntent pendingIntent = getPendingIntent(context);
    long triggerTime = System.currentTimeMillis() + POLL_DELAY_RETRY_INTERVAL * retryCount;
    // RTC_WAKEUP is wall-clock time and wakes the device. Each call replaces any pending
    // alarm for the same intent.
    alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
    PushLog.log(context, PushLog.LEVEL.INFO, "PushMessagePollDelayRetryProxy.setPollRetryAlarm", "poll delay retry alarm timer has been set, triggerTime:" + triggerTime + " !!!");
  }
}
