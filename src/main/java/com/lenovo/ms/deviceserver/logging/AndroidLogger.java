package com.lenovo.ms.deviceserver.logging;

import android.util.Log;

/**
 * Logger that writes to the platform log under its tag. Logger.create falls back to it when no
 * other logger class can be built.
 */
class AndroidLogger extends Logger {

    /**
     * create an AndroidLogger with the specific tag
     * 
     * @param tag the logger tag
     */
    public AndroidLogger(String tag) {
        super(tag);
    }

    @Override
    protected void writeDebug(String message) {
        Log.d(tag, message);
    }

    @Override
    protected void writeErrorWithThrowable(String message, Throwable t) {
        Log.e(tag, message, t);
    }

    @Override
    protected void writeError(String message) {
        Log.e(tag, message);
    }

    @Override
    protected void writeInfo(String message) {
        Log.i(tag, message);
    }

    @Override
    protected void writeWarn(String message) {
        Log.w(tag, message);
    }

    @Override
    protected void writeVerbose(String message) {
        Log.v(tag, message);
    }
}
