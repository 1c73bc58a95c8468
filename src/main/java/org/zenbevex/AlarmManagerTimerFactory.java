/*
 * Holds at most one AlarmManagerTimer, built by initAlarmManagerTimer and cancelled and dropped by
 * destroyAlarmManagerTimer.
 */
package org.zenbevex;

import android.content.Context;

import com.lenovo.lsf.push.log.PushLog;

public class AlarmManagerTimerFactory {

    private AlarmManagerTimer timer;

    public AlarmManagerTimerFactory() {
    }

    /**
     * Ignores its context argument and returns null before init or after destroy.
     */
    public AlarmManagerTimer getAlarmManagerTimer(Context c) {
        return timer;
    }

    public AlarmManagerTimer initAlarmManagerTimer(Context c) {

        timer = new AlarmManagerTimer(c);

        timer.start();

        PushLog.log(c,PushLog.LEVEL.INFO, "AlarmManagerTimerFactory.getAlarmManagerTimer", "alarm manager timer has been initialized !!!");

        return timer;
    }

    /**
     * Cancels all pending alarms before dropping the timer; does nothing when no timer is held.
     */
    public void destroyAlarmManagerTimer(Context c) {

        if (timer != null) {
            timer.cancelAll();
            timer = null;
            PushLog.log(c,PushLog.LEVEL.INFO, "AlarmManagerTimerFactory.destroyAlarmManagerTimer", "alarm manager timer has been destroyed " +
                    " !!!");
        }
    }

}
