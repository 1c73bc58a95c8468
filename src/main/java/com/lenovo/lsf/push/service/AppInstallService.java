/*
 * Handles start requests to install or upgrade an app. A request is acted on only when its
 * packageName extra equals this app's own package and its action is one of the two internal
 * actions. It compares the installed versionCode of the target package with the lastver extra and
 * starts an UpgradeDownloadThread when the installed version is lower. It then records an
 * AppInstall entry in AbstractData.appInstallMap. getIntent points an intent at this class only
 * when the code runs in the device package.
 */
package com.lenovo.lsf.push.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.IBinder;

import com.lenovo.lsf.push.log.PushLog;
import com.lenovo.lsf.push.receiver.PushReceiverAware;
import com.lenovo.lsf.push.stat.AbstractData;
import com.lenovo.lsf.push.stat.vo.AppInstall;
import com.lenovo.lsf.upgrade.UpgradeDownloadThread;

public class AppInstallService extends Service {

    public static final String ACTION_INTERNAL_APP_INSTALL = "com.lenovo.lsf.intent.internal.APP_INSTALL";
	public static final String ACTION_INTERNAL_ENGINE_UPGRADE = "com.lenovo.lsf.intent.internal.ENGINE_UPGRADE";

    
    public AppInstallService() {
    }

    /**
     * Changes and returns the same intent object. It sets the explicit class only when isSelfEqual
     * is true and otherwise leaves the intent untouched.
     */
    public static Intent getIntent(Context context, Intent intent) {
        if (PushReceiverAware.isSelfEqual(context, "com.lenovo.lsf.device")) {
            intent.setClass(context, AppInstallService.class);
        }

        return intent;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; it cannot be bound.
        return null;
    }

    @Override  
    public void onCreate() { 
        super.onCreate();
        PushLog.log(AppInstallService.this, PushLog.LEVEL.INFO, "AppInstallService.onCreate", "AppInstallService instance has been created !!!");
    }
    
    @Override  
    public void onDestroy() { 
        super.onDestroy();
        PushLog.log(AppInstallService.this, PushLog.LEVEL.INFO, "AppInstallService.onDestroy", "AppInstallService instance has been destroyed !!!");
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	try {
            if (intent != null) {
                String action = intent.getAction();
				String invokerPackageName=intent.getStringExtra("packageName");
				String currentPackageName=getPackageName();
				PushLog.log(AppInstallService.this, PushLog.LEVEL.INFO, "AppInstallService.onHandleIntent","invokerPackageName:"+invokerPackageName+",currentPackageName:"+currentPackageName+",action:"+action);
				// A request without a packageName extra, or from another package, is ignored,
				// since equals returns false for null or for a different name.
				if(!currentPackageName.equals(invokerPackageName)){
					return START_STICKY;
				}
                if (action.equals(ACTION_INTERNAL_APP_INSTALL)||action.equals(ACTION_INTERNAL_ENGINE_UPGRADE)) {
                    Bundle data=intent.getExtras();
					String lastVer=data.getString("lastver");
                    String packageName= data.getString("packname");
                    String url=data.getString("url");
                    boolean visible=data.getBoolean("visible");

                    // Worked cases: if the package is not installed, getPackageInfo throws, so
                    // version stays -1 and targetVersion stays 0, and -1 < 0 starts a download. If
                    // versionCode is 5 and lastver is "7", then 5 < 7 also downloads. If lastver
                    // cannot be parsed, targetVersion stays 0 and no download starts for a
                    // non-negative version.
                    int version = -1;
                    int targetVersion = 0;
                    AppInstall upgrade = new AppInstall();
                    upgrade.messageFBID= data.getString("messagefbid");
                    upgrade.targetVersion= lastVer;
                    upgrade.packageName= packageName;

                    PushLog.log(AppInstallService.this, PushLog.LEVEL.INFO, "PushService.onStartCommand", "messageFBID:"+data.getString("messagefbid")+" packname:"
							+packageName+ " url:"+ url+" visible:"+ visible+" lastver:"+lastVer);
                    try {
                        PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 16384);
                        version = packageInfo.versionCode;
                        targetVersion = Integer.valueOf(lastVer).intValue();
                    } catch (Exception e) {
                    }
                    try {
                        PushLog.log(AppInstallService.this, PushLog.LEVEL.INFO, "PushService.onStartCommand", "version compare, version:"+version+" targetVersion:"+targetVersion);
                        if (version < targetVersion) {
                            // The download runs on its own thread, so onStartCommand returns
                            // without waiting for it.
                            UpgradeDownloadThread downloadThread = new UpgradeDownloadThread(AppInstallService.this, url, visible, upgrade);
                            downloadThread.start();
                        } 
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // currentVersion is "-1" when the lookup failed. The map is keyed by package
                    // name, so a later request for the same package replaces the earlier entry.
                    upgrade.currentVersion = ""+version;
                    AbstractData.appInstallMap.put(packageName, upgrade);
                }
            }
        } catch (Exception e) {
            PushLog.log(AppInstallService.this, PushLog.LEVEL.ERROR, "AppInstallService.onHandleIntent","Exception:"+ e.getMessage());
        }
        	// START_STICKY is returned on every path, including ignored and failed requests.
        	return START_STICKY;
    }
}
