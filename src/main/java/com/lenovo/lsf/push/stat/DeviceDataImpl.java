package com.lenovo.lsf.push.stat;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.lenovo.lsf.common.Device;

/**
 * Fixed facts of the device and of this package.
 */
public class DeviceDataImpl extends AbstractData {

    private static DeviceDataImpl instance = null;

    public static synchronized DeviceDataImpl getInstance() {
        if (instance == null) {
            instance = new DeviceDataImpl();
        }
        return instance;
    }

    public String getDeviceModel(Context context) {
        return Device.getModel(context);
    }

    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getCustomVersion() {
        return Build.DISPLAY;
    }

    private PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public String getVerName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public String getVerCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    public String getPackageName(Context context) {
        return context.getPackageName();
    }

    public String getMAC(Context context) {
        try {
            String mac = Device.getMacAddr(context);
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    public String getSN() {
        return Build.SERIAL == null ? "" : Build.SERIAL;
    }

    /** "GSM", "CDMA", "SIP" or "NONE" for the phone of the given SIM slot. */
    public String getPhoneType(Context context, int slot) {
        int type = TelephonyManager.PHONE_TYPE_NONE;
        try {
            type = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType();
        } catch (Exception e) {
        }
        switch (type) {
            case TelephonyManager.PHONE_TYPE_GSM:
                return "GSM";
            case TelephonyManager.PHONE_TYPE_CDMA:
                return "CDMA";
            case TelephonyManager.PHONE_TYPE_SIP:
                return "SIP";
            default:
                return "NONE";
        }
    }

    public String getIMEI(Context context, int slot) {
        try {
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

}
