package com.lenovo.lsf.push.stat;

import android.content.Context;

import com.lenovo.lsf.push.log.PushLog;
import com.lenovo.lsf.push.stat.vo.AppInstall;

import java.util.HashMap;
import java.util.Map;

/**
 * Installs started by a push message (AppInstallService), keyed by package, until their result
 * is reported with a poll.
 */
public abstract class AbstractData {

    public static Map<String, AppInstall> appInstallMap = new HashMap<String, AppInstall>();

    /** Records the result of installing a package; packages no push message asked for are ignored. */
    public static void addAppInstall(Context context, String packageName, String result, String errorCode) {
        synchronized (appInstallMap) {
            AppInstall appInstall = appInstallMap.get(packageName);
            if (appInstall != null) {
                appInstall.result = result;
                appInstall.errorCode = errorCode;
                PushLog.log(context, PushLog.LEVEL.INFO, "AbstractData.addAppInstall", "package:" + packageName
                        + " result:" + result);
            }
        }
    }

}
