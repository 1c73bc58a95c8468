package com.lenovo.lsf.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

public abstract class PushReceiverAware extends BroadcastReceiver {

    /** The action the old push engine listens to; PushReceiver sends it to switch that engine off. */
    private static final String ACTION_OLD_PUSHCONF_UPDATE = "android.intent.action.PUSHCONF_UPDATE";

    @Override
    public abstract void onReceive(Context context, Intent intent);

    public static boolean isSelfEqual(Context context, String packageName) {
        return context.getPackageName().equals(packageName);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** True when another package on the device still runs the old push engine. */
    public static boolean isOldDevice(Context context) {
        for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(
                new Intent(ACTION_OLD_PUSHCONF_UPDATE), 0)) {
            if (!context.getPackageName().equals(info.activityInfo.packageName)) {
                return true;
            }
        }
        return false;
    }

}
