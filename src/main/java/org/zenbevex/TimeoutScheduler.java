package org.zenbevex;

import java.util.concurrent.TimeUnit;

/**
 * Runs a handler once after a delay. The returned handle carries the request code and trigger
 * time.
 */
public interface TimeoutScheduler {

    /**
     * Schedules a {@link org.zenbevex.TimeoutHandler} to be run after a specified delay.
     *
     * @param handler a {@link org.zenbevex.TimeoutHandler} that will be scheduled for execution.
     * @param delay   the amount of time to wait before running the task.
     * @param unit    the measurement unit of the delayed operation.
     *
     * @return a handle which is associated with the specified delayed operation.
     */
    Timeout schedule(TimeoutHandler handler, long delay, TimeUnit unit);

}
