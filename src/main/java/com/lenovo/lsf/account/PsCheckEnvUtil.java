package com.lenovo.lsf.account;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PsCheckEnvUtil {
    private static boolean bPackage = false;
    static int bInstallICS = 0; // 0：未判断， 1：已安装， 2：未安装

    private final static String APK_NAME_ICS = "com.lenovo.lsf";
    private final static String APK_NAME_SETTING = "com.lenovo.leos.pushsetting";
    private final static String APK_NAME_ENGINE = "com.lenovo.leos.pushengine";

    private static String CurrentApkName = null;

    /**
     * bInstallICS caches 1 (use) or 2 (not installed, or not signed with this app's key). For
     * versions starting "V3.5." or "V4.0.0", the result also needs a non-null user name and is never
     * cached, so it is re-evaluated every call.
     */
    public static boolean isICSApkInstalled(Context context) {
        boolean bRet = false;
        if (bInstallICS == 1)
            bRet = true;
        else if (bInstallICS != 2) {
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(APK_NAME_ICS,
                        PackageManager.GET_SIGNATURES);
                if (context.getPackageManager().checkSignatures(context.getPackageName(), APK_NAME_ICS)
                        != PackageManager.SIGNATURE_MATCH) {
                    // Signed by another key: the auth calls don't go to it.
                    bInstallICS = 2;
                } else if (pi != null && (pi.versionName.startsWith("V3.5.") || pi.versionName.startsWith("V4.0.0"))) {

                    if (UserAuthen.getUserName(context) != null)
                        bRet = true;
                } else {
                    bInstallICS = 1;
                    bRet = true;
                }
            } catch (Exception e) {
                // Any exception, including a missing package, caches "not installed" for the
                // process.
                bInstallICS = 2;
            }
        }
        return bRet;
    }

}
