package com.lenovo.lsf.upgrade;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * @description 升级管理类，检测版本之间是否相互匹配，若符合要求直接返回，否则启动升级线程
 */

public class UpgradeManager {

	public final static int minVersionCode = 3728; //最低版本号
    private static boolean isMatch = false;
	private static final String TAG = "UpgradeManager";
	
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
		// 版本号低于最低版本号，执行升级检测
		Log.d(TAG, "check upgrade ");
		UpgradeCheckThread uct = new UpgradeCheckThread(context);
		uct.start();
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
