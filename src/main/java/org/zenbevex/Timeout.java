package org.zenbevex;

import android.app.PendingIntent;
import android.content.Context;

/**
 * A handle to a single delayed task. The request code identifies both its alarm and its map entry.
 */
public interface Timeout {

    /**
     * Performs an action.
     */
    void expire(Context context);

    /**
     * Returns {@code true} if and only if this {@link org.zenbevex.Timeout} was
     * cancelled.
     */
    boolean isCancelled();

    /**
     * Attempts to cancel this {@link org.zenbevex.Timeout}
     * <p>If it is cancelled already, then this method has no effect.
     */
    void cancel();

    int getRequestCode();

    PendingIntent getPendingIntent();

    long getTriggerAtTime();

}
