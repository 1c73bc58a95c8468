package com.lenovo.lsf.sdac;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.lenovo.lsf.push.log.PushLog;
import com.lenovo.lsf.push.service.DayPollFlagCleanProxy;
import com.lenovo.lsf.upgrade.UpgradeManager;

import java.util.Date;

/**
 * Reacts to connectivity changes, boot completion, the sdac alarm and date changes.
 */
public class SDACReceiver extends BroadcastReceiver {

    /**
     * The setting is read without a default, so a missing entry means not registered. The clean
     * alarm is always set on pads, and on other devices only once registered.
     */
    private void setDayPollFlag(Context context ) {
        boolean isRegistered = false;
        int sdac = 0;
        try {
            sdac = android.provider.Settings.System.getInt(context.getContentResolver(), "sdac");
            if (sdac == 1) {
                isRegistered = true;
            }
        } catch (Settings.SettingNotFoundException e) {   
        }
        long lsfStartTime = SDACManager.getLsfStartTime(context);
        if (!SDACManager.isPad(context)) {
            if (isRegistered) {
                DayPollFlagCleanProxy.setDayPollFlagCleanAlarm(context, lsfStartTime);
            }
        } else {
            DayPollFlagCleanProxy.setDayPollFlagCleanAlarm(context, lsfStartTime);
        }
        PushLog.log(context, PushLog.LEVEL.INFO, "SDACReceiver.setDayPollFlag()", "lsf start time :" + new Date(lsfStartTime));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        PushLog.log(context, PushLog.LEVEL.INFO, "PushReceiver.onReceive()", "received:" + action);
        if (action == null) {
            return;
        }
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // A true no-connectivity extra means the network was lost, so nothing is done.
            if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY,false)) {
                return;
            }
            //网络状态变化时检查更新
            UpgradeManager.checkUpgrade(context);

            SDACManager.startRegister(context);

            if (SDACManager.getRegistered(context) != 0) {
                return;
            }
            // Retries only when the chain had already reached the register step, i.e. an earlier
            // attempt was waiting for the network.
            if (SDACManager.sdacRegisterState == SDACManager.Constant.SDAC_NETWORK) {
                SDACRegisterHandler.getInstance(context).handleRequest();
            }
        } else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {

            SDACManager.initOnBootcomplete(context);
            SDACManager.startRegister(context);
            UpgradeManager.initOnBootcomplete();
            setDayPollFlag(context);

        } else if (action.equals("com.lenovo.lsf.sdac.ALARM")) {

            // Each alarm builds a fresh phone check that reads the stored baseline.
            SDACPhoneCheckHandler ccp = new SDACPhoneCheckHandler(context);
            ccp.setSuccessor(SDACRegisterHandler.getInstance(context));
            ccp.handleRequest();
        } else if (action.equals(Intent.ACTION_DATE_CHANGED)) {

            UpgradeManager.resetCurrentDate(context);
        }

    }
}
