package com.lenovo.lsf.upgrade;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.TimeZone;

/**
 * @description 升级管理类，检测版本之间是否相互匹配，若符合要求直接返回，否则启动升级线程
 */

public class UpgradeManager {

	public final static int minVersionCode = 3728; //最低版本号
    private static boolean isMatch = false;
	private static final String TAG = "UpgradeManager";
	private static final String SP_NAME = "upgrade";
	private static final String KEY_INTERVAL = "interval";
	private static final String KEY_NEXT_DATE = "next_date";
	
	public class Constants {
		public static final String LENOVO_USER = "com.lenovo.leos.pushsetting";
        public static final String PAYMENT = "com.lenovo.leos.payment";
        public static final String UPGRADE = "com.lenovo.lsf.UPGRADE";
        public static final String PUSH_ENGINE = "com.lenovo.leos.pushengine";
        public static final String LSF = "com.lenovo.lsf.device";

	}
		
	/**
	 * 版本比较，版本过低时启动升级检测线程
	 * @param context
	 */
	public static void checkUpgrade(Context context){	
	    if (isMatch) {
	        return;
	    }
		if (checkVersion(context)) {
		    isMatch = true;
			return;
		}
		if (!isDue(context)) {
			return;
		}
		// 版本号低于最低版本号，执行升级检测
		Log.d(TAG, "check upgrade ");
		UpgradeCheckThread uct = new UpgradeCheckThread(context);
		uct.start();
	}
	
	/**
	 * After a boot the versions are compared again.
	 */
	public static void initOnBootcomplete() {
		isMatch = false;
	}

	/**
	 * The days between two upgrade checks, as the upgrade server asks.
	 */
	public static void setIntervalDate(Context context, int interval) {
		context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
				.putInt(KEY_INTERVAL, interval).commit();
	}

	/**
	 * The next check is due the interval after today.
	 */
	public static void setNextUpgradeDate(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		sp.edit().putLong(KEY_NEXT_DATE, today() + sp.getInt(KEY_INTERVAL, 0)).commit();
	}

	/**
	 * On a new day a check that is due may run again.
	 */
	public static void resetCurrentDate(Context context) {
		if (isDue(context)) {
			isMatch = false;
		}
	}

	private static boolean isDue(Context context) {
		return today() >= context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getLong(KEY_NEXT_DATE, 0);
	}

	private static long today() {
		return (System.currentTimeMillis() + TimeZone.getDefault().getOffset(System.currentTimeMillis()))
				/ (24L * 3600 * 1000);
	}

	/**
	 * 检测版本号是否匹配
	 */
	private static boolean checkVersion(Context context){
		int version = getVersion(context);	
		return (version >= minVersionCode);
	}
	
	/**
	 * 获取设备管理服务的版本号
     * */
	private static int getVersion(Context context){	
		int version = -1;
		try {
        	PackageInfo info = context.getPackageManager().getPackageInfo("com.lenovo.lsf.device", 0);
        	version = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
		
		return version;
	}
}
