package com.lenovo.lsf.sdac;

import android.content.Context;
import android.content.res.AssetManager;
import android.provider.Settings;

import com.lenovo.lsf.push.log.PushLog;

/**
 * Static state for the one-time registration flow. The system setting "sdac" = 1 marks the device
 * as registered.
 */
public class SDACManager {
    public static class Constant {
        public static final int SDAC_TIMER = 1;
        public static final int SDAC_PHONE = 2;
        public static final int SDAC_NETWORK = 3;
    }

    private static final String LSF_START_TIME = "lsf_start_time";

    private static volatile int registered = 0;
    private static int registeredPush = 0;
    private static volatile Boolean started = false;
    private static SDACTimeCheckHandler timeChecker = null;

    public static int sdacRegisterState = 0;

    /**
     * The setting is cached once it is nonzero and never re-read. A marker file named after slot
     * 0's IMEI also counts as registered and restores the setting.
     */
    public static int getRegistered(Context context) {
        if (SDACManager.registered == 0) {
            SDACManager.registered = android.provider.Settings.System.getInt(
                    context.getContentResolver(),
                    "sdac",
                    0);
        }

        if (SDACManager.registered == 0
                && FileUtil.existsFile(
                        SDACDeviceInfo.getInstance().getIMEI(context, 0))) {
            setRegistered(context);
        }

        return SDACManager.registered;
    }

    public static int getRegisteredPush() {
        return registeredPush;
    }

    public static void handleAlarmIntent(Context context) {
        if (SDACManager.started) {
            if (timeChecker != null) {
                timeChecker.handleRequest();
            }
        } else {
            startRegister(context);
        }
    }

    public static void initOnBootcomplete(Context context) {
        if (getRegistered(context) == 0) {
            SDACPhoneCheckHandler.initLastCallLogMaxID(context);
        }
    }

    /**
     * A pad is recognized by an asset named "pad" at the asset root. Any failure gives false.
     */
    public static boolean isPad(Context context) {
        boolean r = false;
        String[] files = null;
        try {
            AssetManager am = context.getAssets();
            files = am.list("");
            for (String s : files)
                if (s.equals("pad")) {
                    r = true;
                    break;
                }
        } catch (Exception e) {
            
        }
        return r;
    }

    /**
     * it is a number of days in 1..3649. For example 30 stores now + 2,592,000,000 ms. The long
     * cast keeps the product from overflowing int. Out-of-range values are only logged.
     */
    public static void setLsfStartTime(Context context, int it) {
        if (it > 0 && it < 3650) {
            long lsfStartTime = System.currentTimeMillis() + (long) it * 24 * 60 * 60 * 1000;
            Settings.System.putLong(context.getContentResolver(), LSF_START_TIME, lsfStartTime);
            PushLog.log(context, PushLog.LEVEL.INFO, "SDACManager.setLsfStartTime",
                    "it:" + it + ", lsfStartTime has been set !!!");
        } else {
            PushLog.log(context, PushLog.LEVEL.INFO, "SDACManager.setLsfStartTime",
                    "it:" + it + ", it is illegal discard setLsfStartTime !!!");
        }
    }

    public static synchronized void setRegistered(Context context) {
        android.provider.Settings.System.putInt(
                context.getContentResolver(),
                "sdac",
                1);
        SDACManager.registered = 1;

        FileUtil.createFile(SDACDeviceInfo.getInstance().getIMEI(context, 0));
    }

    public static synchronized void setRegisteredPush(int registeredPush) {
        SDACManager.registeredPush = registeredPush;
    }

    /**
     * The cheap checks come first. The check inside the synchronized block lets only one caller
     * start the chain.
     */
    public static void startRegister(Context context) {
        if ((SDACManager.registered == 1)
                || (started.booleanValue())
                || (getRegistered(context) != 0)) {
            return;
        }
        registeredPush = android.provider.Settings.System.getInt(
                context.getContentResolver(),
                "sdacpush",
                0);
        synchronized (started) {
            if (started) {
                return;
            }
            started = true;
        }
        // a pad counts as registered
        if (isPad(context)) {
            setRegistered(context);
        }

        PushLog.log(context, PushLog.LEVEL.INFO, "sdac", "sdac start");
        timeChecker = new SDACTimeCheckHandler(context);
        timeChecker.handleRequest();
    }

    /**
     * A stored 0 means never set, so the start time is first set to 30 days from now. The second
     * read's default applies only if that write did not take.
     */
    public static long getLsfStartTime(Context context) {
        long lsfStartTime = Settings.System.getLong(context.getContentResolver(), LSF_START_TIME, 0);
        if (lsfStartTime == 0) {
            setLsfStartTime(context, 30);
        }
        lsfStartTime = Settings.System.getLong(context.getContentResolver(), LSF_START_TIME,
                System.currentTimeMillis());
        return lsfStartTime;
    }
}
