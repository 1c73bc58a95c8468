package com.lenovo.lsf.sdac;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;

/**
 * Per-slot telephony facts where the platform's TelephonyManager offers them by slot; null (or
 * "none") where it does not, and SDACDeviceInfo then falls back to the device-wide values.
 */
public class MultiSIMDeviceInfo {

    private static MultiSIMDeviceInfo instance = null;

    private TelephonyManager telManager;

    public static synchronized MultiSIMDeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new MultiSIMDeviceInfo();
        }
        instance.telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return instance;
    }

    private Object bySlot(String methodName, int simIndex) {
        return ReflectUtils.invoke(telManager, methodName, new Class[] { Integer.TYPE }, simIndex);
    }

    public CellLocation getCellLocation(int simIndex) {
        return null;
    }

    public String getNetworkOperator(int simIndex) {
        return (String) bySlot("getNetworkOperator", simIndex);
    }

    public String getSmsCenter() {
        return null;
    }

    public String getDeviceId(int simIndex) {
        return (String) bySlot("getDeviceId", simIndex);
    }

    public String getSubscriberId(int simIndex) {
        return (String) bySlot("getSubscriberId", simIndex);
    }

    public int getPhoneType(int simIndex) {
        Object type = bySlot("getCurrentPhoneType", simIndex);
        return type == null ? TelephonyManager.PHONE_TYPE_NONE : ((Integer) type).intValue();
    }

    public int getSimState(int simIndex) {
        Object state = bySlot("getSimState", simIndex);
        return state == null ? telManager.getSimState() : ((Integer) state).intValue();
    }
}
