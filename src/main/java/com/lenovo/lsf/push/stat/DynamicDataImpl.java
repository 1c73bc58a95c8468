package com.lenovo.lsf.push.stat;

import android.content.Context;

/**
 * State of the device that changes while the push service runs.
 */
public class DynamicDataImpl extends AbstractData {

    private static DynamicDataImpl instance = null;

    private Boolean powerConnected = null;

    public static synchronized DynamicDataImpl getInstance(Context context) {
        if (instance == null) {
            instance = new DynamicDataImpl();
        }
        return instance;
    }

    /** True while the device is on external power. */
    public void setPowerConnected(boolean powerConnected) {
        this.powerConnected = powerConnected;
    }

    Boolean getPowerConnected() {
        return powerConnected;
    }

}
