package com.lenovo.lsf.push.stat;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lenovo.lsf.push.stat.vo.AppInstall;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the statistics sent as the body of each poll. The device facts go out once after each
 * change of this package's version; shown and clicked messages and finished installs go out
 * until a poll carrying them succeeds (postDevice).
 */
public class StatisticsDataImpl extends AbstractData {

    private static final String SP_NAME = "push_stat";

    private static final String KEY_VER_CODE = "ver_code";

    private static final String KEY_DEVICE_POSTED = "device_posted";

    private static StatisticsDataImpl instance = null;

    private final List<String> sentDisplayed = new ArrayList<String>();

    private final List<String> sentClicked = new ArrayList<String>();

    private final List<AppInstall> sentInstalls = new ArrayList<AppInstall>();

    private boolean sentDevice = false;

    public static synchronized StatisticsDataImpl getInstance() {
        if (instance == null) {
            instance = new StatisticsDataImpl();
        }
        return instance;
    }

    /** Asks for the device facts to be sent again when this package's version changed. */
    public void checkDeviceVer(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String verCode = DeviceDataImpl.getInstance().getVerCode(context);
        if (!verCode.equals(sp.getString(KEY_VER_CODE, null))) {
            sp.edit().putString(KEY_VER_CODE, verCode).putBoolean(KEY_DEVICE_POSTED, false).commit();
        }
    }

    public synchronized String getStatDataXML(Context context) {
        StringBuilder sb = new StringBuilder("<StatData>");
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sentDevice = !sp.getBoolean(KEY_DEVICE_POSTED, false);
        if (sentDevice) {
            DeviceDataImpl device = DeviceDataImpl.getInstance();
            sb.append("<Device>");
            append(sb, "DevMod", device.getDeviceModel(context));
            append(sb, "OSVer", device.getOSVersion());
            append(sb, "CustVer", device.getCustomVersion());
            append(sb, "VerName", device.getVerName(context));
            append(sb, "VerCode", device.getVerCode(context));
            append(sb, "PkgName", device.getPackageName(context));
            append(sb, "MAC", device.getMAC(context));
            append(sb, "SN", device.getSN());
            sb.append("</Device>");
        }
        Boolean power = DynamicDataImpl.getInstance(context).getPowerConnected();
        if (power != null) {
            sb.append("<Dynamic>");
            append(sb, "PowerConnected", power.toString());
            sb.append("</Dynamic>");
        }
        FeedBackDataImpl feedBack = FeedBackDataImpl.getInstance(context);
        synchronized (feedBack) {
            sentDisplayed.clear();
            sentDisplayed.addAll(feedBack.displayed);
            sentClicked.clear();
            sentClicked.addAll(feedBack.clicked);
        }
        if (!sentDisplayed.isEmpty() || !sentClicked.isEmpty()) {
            sb.append("<FeedBack>");
            for (String id : sentDisplayed) {
                append(sb, "Display", id);
            }
            for (String id : sentClicked) {
                append(sb, "Click", id);
            }
            sb.append("</FeedBack>");
        }
        sentInstalls.clear();
        synchronized (appInstallMap) {
            for (AppInstall install : appInstallMap.values()) {
                if (install.result != null) {
                    sentInstalls.add(install);
                    sb.append("<AppInstall>");
                    append(sb, "MessageFBID", install.messageFBID);
                    append(sb, "PkgName", install.packageName);
                    append(sb, "CurVer", install.currentVersion);
                    append(sb, "TargetVer", install.targetVersion);
                    append(sb, "Result", install.result);
                    append(sb, "ErrorCode", install.errorCode);
                    sb.append("</AppInstall>");
                }
            }
        }
        return sb.append("</StatData>").toString();
    }

    /** The poll that carried the last statistics succeeded: they are not sent again. */
    public synchronized void postDevice(Context context) {
        if (sentDevice) {
            context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                    .putBoolean(KEY_DEVICE_POSTED, true).commit();
            sentDevice = false;
        }
        FeedBackDataImpl feedBack = FeedBackDataImpl.getInstance(context);
        synchronized (feedBack) {
            removeOnce(feedBack.displayed, sentDisplayed);
            removeOnce(feedBack.clicked, sentClicked);
        }
        synchronized (appInstallMap) {
            appInstallMap.values().removeAll(sentInstalls);
        }
        sentDisplayed.clear();
        sentClicked.clear();
        sentInstalls.clear();
    }

    private static void removeOnce(List<String> from, List<String> sent) {
        for (String id : sent) {
            from.remove(id);
        }
    }

    private static void append(StringBuilder sb, String tag, String value) {
        sb.append('<').append(tag).append('>');
        if (value != null) {
            sb.append(TextUtils.htmlEncode(value));
        }
        sb.append("</").append(tag).append('>');
    }

}
