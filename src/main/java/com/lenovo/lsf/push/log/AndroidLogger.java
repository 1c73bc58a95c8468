/*
 * Adapts the imported logger interface to android.util.Log, using the name given at construction
 * as the tag for every debug, info, warn and error message.
 */
package com.lenovo.lsf.push.log;

import android.util.Log;

import org.alvanex.AbstractLogger;

public class AndroidLogger extends AbstractLogger {

    private final String loggerName;

    /**
     * Package-private, so code outside this package gets instances through a factory such as
     * AndroidLoggerFactory.
     */
    AndroidLogger(String loggerName) {
        this.loggerName = loggerName;

    }

    @Override
    public void debug(String msg) {
        Log.d(loggerName, msg);
    }

    @Override
    public void debug(String msg, Throwable e) {
        Log.d(loggerName, msg, e);

    }

    @Override
    public void error(String msg) {
        Log.e(loggerName, msg);

    }

    @Override
    public void error(String msg, Throwable e) {
        Log.e(loggerName, msg, e);

    }

    @Override
    public void info(String msg) {
        Log.i(loggerName, msg);

    }

    @Override
    public void info(String msg, Throwable e) {
        Log.i(loggerName, msg, e);

    }

    @Override
    public boolean isDebugEnabled() {

        // Each enabled check asks Log.isLoggable about this tag, so the answer comes from the
        // system's configured log level rather than from any state in this class.
        return Log.isLoggable(loggerName, Log.DEBUG);
    }

    @Override
    public boolean isErrorEnabled() {

        return Log.isLoggable(loggerName, Log.ERROR);

    }

    @Override
    public boolean isInfoEnabled() {

        return Log.isLoggable(loggerName, Log.INFO);
    }

    @Override
    public boolean isWarnEnabled() {

        return Log.isLoggable(loggerName, Log.WARN);
    }

    @Override
    public void warn(String msg) {
        Log.w(loggerName, msg);

    }

    @Override
    public void warn(String msg, Throwable e) {
        Log.w(loggerName, msg, e);

    }

}
