/*
 * Callback run when a Timeout expires; AlarmManagerTimer catches and logs anything it throws.
 */
package org.zenbevex;

import android.content.Context;

public interface TimeoutHandler
{
    void handle(Timeout timeout, Context context) throws Exception;
}
