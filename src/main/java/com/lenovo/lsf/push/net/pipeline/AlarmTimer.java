package com.lenovo.lsf.push.net.pipeline;

import android.content.Context;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.jboss.netty.util.Timeout;
import org.jboss.netty.util.Timer;
import org.jboss.netty.util.TimerTask;
import org.zenbevex.TimeoutHandler;
import org.zenbevex.TimeoutScheduler;

/**
 * Netty's {@link Timer} on the app's alarm timer ({@link TimeoutScheduler}), so that the poll's
 * IdleStateHandler runs on alarms.
 */
public final class AlarmTimer implements Timer {

    private final TimeoutScheduler scheduler;

    public AlarmTimer(TimeoutScheduler scheduler) {
        this.scheduler = scheduler;
    }

    public Timeout newTimeout(final TimerTask task, long delay, TimeUnit unit) {
        final AlarmTimeout timeout = new AlarmTimeout(this, task);
        timeout.alarm = scheduler.schedule(new TimeoutHandler() {
            public void handle(org.zenbevex.Timeout alarm, Context context) throws Exception {
                timeout.expired = true;
                task.run(timeout);
            }
        }, delay, unit);
        return timeout;
    }

    /** The alarm timer belongs to the app, which cancels its alarms itself. */
    public Set<Timeout> stop() {
        return Collections.emptySet();
    }

    private static final class AlarmTimeout implements Timeout {

        private final Timer timer;

        private final TimerTask task;

        volatile org.zenbevex.Timeout alarm;

        volatile boolean expired;

        AlarmTimeout(Timer timer, TimerTask task) {
            this.timer = timer;
            this.task = task;
        }

        public Timer getTimer() {
            return timer;
        }

        public TimerTask getTask() {
            return task;
        }

        public boolean isExpired() {
            return expired;
        }

        public boolean isCancelled() {
            return alarm != null && alarm.isCancelled();
        }

        public void cancel() {
            if (alarm != null) {
                alarm.cancel();
            }
        }
    }
}
