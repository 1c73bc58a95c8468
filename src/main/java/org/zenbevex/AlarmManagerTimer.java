/*
 * Runs delayed tasks through the Android AlarmManager with RTC_WAKEUP alarms, which wake the
 * device when due. schedule turns a delay into a wall-clock deadline, takes a request code, builds
 * a PendingIntent aimed at the push service carrying that code, and setAlarm records the task in a
 * map keyed by the code before registering the alarm. expire(int) is the entry point that takes
 * the code back: it removes the entry and runs the task unless it was cancelled. cancelAll cancels
 * every recorded alarm and empties the map.
 */
package org.zenbevex;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lenovo.lsf.push.log.PushLog;
import com.lenovo.lsf.push.service.PushIntentAware;
import com.lenovo.lsf.push.service.PushService;

import org.alvanex.Logger2;
import org.alvanex.LoggerFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AlarmManagerTimer implements TimeoutScheduler
{

    /**
     * Static, so all instances share the context of the most recently constructed timer; schedule
     * and all logging use it.
     */
    private static Context context;

    /**
     * Static and shared by every instance; only nextRequestCode reads or replaces it.
     */
    private static AtomicInteger counter = new AtomicInteger(0);

    final Logger2 logger = LoggerFactory.getInstance(AlarmManagerTimer.class);

    /**
     * With the strict greater-than check in nextRequestCode, codes run 0 through 256 inclusive,
     * giving 257 distinct codes before reuse.
     */
    private final int maxRequestCode = 256;  // requestCode 超过该值后从 0 重新开始

    private AlarmManager alarmManager;

    /**
     * Raw map from boxed Integer request code to Timeout; an entry lives from setAlarm until
     * expire or cancelAll, and a reused code replaces the earlier entry.
     */
    private HashMap timeouts;

    public AlarmManagerTimer(final Context c)
    {
        context = c;

        alarmManager = (AlarmManager) c.getSystemService(Context.ALARM_SERVICE);

        timeouts = new HashMap();

    }

    private PendingIntent createPendingIntent(Context context, Timeout timeout)
    {

        Intent intent = PushService.newIntent(context, "com.lenovo.lsf.intent.internal.ALARM_TIMER_SERVICE");
        intent = PushIntentAware.awareIntent(context, intent);

        Bundle bundle =new Bundle();
        // The code travels in the extras so the receiving side can hand it back to expire(int).
        bundle.putInt("requestCode",timeout.getRequestCode());
        intent.putExtras(bundle);

        return PendingIntent.getService(context, timeout.getRequestCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);    //FLAG_UPDATE_CURRENT： 如果描述的PendingIntent已经存在了，则保留它但是只替代它的extra数据。 ―― requestCode 设置一样 ， 相对应的PendingIntent才可被修改

    }

    @Override
    public Timeout schedule(TimeoutHandler task, long delay, TimeUnit unit)
    {

        // The deadline is wall-clock time to match RTC_WAKEUP: for example a delay of 5 SECONDS at
        // now = 1000 gives 1000 + 5000 = 6000.
        long sleepTimeMillis = unit.toMillis(delay);

        long now = System.currentTimeMillis();

        long deadline = now + sleepTimeMillis;

        int requestCode = nextRequestCode();

        PushLog.log(context,PushLog.LEVEL.INFO, "AlarmManagerTimer.newTimeout", "delay:" + sleepTimeMillis + "ms, currentTime:" + now + "ms, triggerAtTime:" + deadline +"ms");

        TimeoutTask timeout = new TimeoutTask(task, deadline, requestCode);

        PendingIntent pendingIntent = createPendingIntent(context, timeout);
        timeout.setPendingIntent(pendingIntent);

        setAlarm(timeout);

        return timeout;
    }


    public void start()
    {
    }

    public void expire(int requestCode)
    {

        // Removing first means a second delivery of the same code finds nothing and does nothing;
        // unknown codes are ignored as well.
        Object timeout = timeouts.remove(requestCode);

        if (timeout != null)
        {

            PushLog.log(context,PushLog.LEVEL.INFO, "AlarmManagerTimer.expire", "requestCode:" + requestCode + " has been expired !!!");

            ((Timeout)timeout).expire(context);
        }

    }

    public void setAlarm(Timeout timeout)
    {

        // The map entry is what lets expire(int) find the task, since the alarm carries only the
        // code.
        timeouts.put(timeout.getRequestCode(), timeout);

        PushLog.log(context, PushLog.LEVEL.INFO, "AlarmManagerTimer.setAlarm", "RTC_WAKEUP added, " +
                "deadline:" + timeout.getTriggerAtTime() + ", requestCode:" + timeout.getRequestCode() + " !!!");

        PendingIntent pendingIntent = timeout.getPendingIntent();

        alarmManager.set(AlarmManager.RTC_WAKEUP, timeout.getTriggerAtTime(), pendingIntent);
    }


    /**
     * Cancels the alarm of each entry through its PendingIntent, then clears the map so later
     * expire calls for those codes do nothing.
     */
    public void cancelAll()
    {

        for (Object o : timeouts.entrySet())
        {
            Map.Entry<Integer, Timeout> entry = (Map.Entry<Integer, Timeout>) o;
            Timeout timeout = entry.getValue();
            cancelAlarm(timeout);
        }
        timeouts.clear();
    }

    public void cancelAlarm(Timeout timeout)
    {

        alarmManager.cancel(timeout.getPendingIntent());

    }

    /**
     * Example: once 257 calls have returned 0 to 256, the next call gets 257, which is over the
     * limit, so the counter is replaced and 0 is returned, leaving the counter at 1.
     */
    public int nextRequestCode()
    {
        int count = counter.getAndIncrement();

        if(count > maxRequestCode )
        {
            counter = new AtomicInteger(0);
            count = counter.getAndIncrement();
        }
        return count;
    }

    /**
     * Per-schedule handle; cancellation is only a flag in expireCount that expire checks, so a
     * cancelled task's alarm still fires but its handler is skipped.
     */
    private final class TimeoutTask implements Timeout
    {

        final long triggerAtTime;

        private final TimeoutHandler task;

        private PendingIntent pendingIntent;

        private int requestCode = 0;  // pendingintent 的标记 , 多个延时任务允许同时发起

        /**
         * 0 means active and 1 cancelled; only cancel changes it.
         */
        private final AtomicInteger expireCount = new AtomicInteger(0);  // CAS

        TimeoutTask(TimeoutHandler task, long triggerAtTime, int requestCode) {
            this.task = task;
            this.triggerAtTime = triggerAtTime;
            this.requestCode = requestCode;
        }

        public void setPendingIntent(PendingIntent pendingIntent){
            this.pendingIntent = pendingIntent;
        }

        @Override
        public void expire(Context context)
        {

            PushLog.log(context,PushLog.LEVEL.INFO, "AlarmManagerTimeout.expire", "Timeout stat:" + expireCount.get());

            // Cancelled tasks stop here, after their state has been logged.
            if (isCancelled())
            {
                return;
            }

            try
            {

                PushLog.log(context,PushLog.LEVEL.INFO, "AlarmManagerTimeout.expire", "Task Begin To Run ... !!!");

                // Any exception or error from the handler is caught and logged as a warning, so it
                // never reaches the caller of expire.
                task.handle(this, context);
            }
            catch (Throwable t)
            {
                logger.warn("An exception was thrown by " + TimeoutHandler.class.getSimpleName() + '.', t);
            }
        }

        @Override
        public boolean isCancelled()
        {
            return expireCount.get() == 1;
        }

        @Override
        public void cancel()
        {

            // compareAndSet makes repeated or concurrent cancels harmless, since only the first
            // moves 0 to 1; neither the alarm nor the map entry is touched.
            if (expireCount.compareAndSet(0, 1))
            {
            }

        }


        @Override
        public int getRequestCode() {
            return requestCode;
        }

        @Override
        public PendingIntent getPendingIntent() {
            return pendingIntent;
        }

        @Override
        public long getTriggerAtTime() {
            return triggerAtTime;
        }

        @Override
        public String toString()
        {

            long currentTime = System.currentTimeMillis();
            // Positive means the deadline is still ahead and negative that it has passed; for
            // example deadline 6000 read at 4500 prints 1500 ms later.
            long remaining = triggerAtTime - currentTime;

            StringBuilder buf = new StringBuilder(192);
            buf.append(getClass().getSimpleName());
            buf.append('(');

            buf.append("deadline: ");
            if (remaining > 0)
            {
                buf.append(remaining);
                buf.append(" ms later, ");
            }
            else if (remaining < 0)
            {
                buf.append(-remaining);
                buf.append(" ms ago, ");
            } else
            {
                buf.append("now, ");
            }

            if (isCancelled())
            {
                buf.append(", cancelled");
            }

            return buf.append(')').toString();
        }
    }

}
