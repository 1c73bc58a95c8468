/*
 * Static helpers for the network type, login status, and starting or stopping a push through a
 * ServiceManager. startSyncIfNeeded and stopSync act only for a logged-in account, and
 * startSyncIfNeeded reads the stored net mode from SettingPrefs to decide whether a mobile
 * connection may be used.
 */
package com.android.gallery3d.settings;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.lenovo.lsf.account.PsAuthenServiceL;
import com.lenovo.ms.player.devices.ServiceManager;

public class SyncUtils {

    // 0: none, 1: mobile, 2: wifi
    public static int getNetworkType(Context aContext){
		// Wifi wins when both are connected.
		ConnectivityManager connectivityManager = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);		
		// No active network, or one reported as unavailable, gives 0 without looking at wifi or
		// mobile.
		boolean isConnected = false;
		if(connectivityManager.getActiveNetworkInfo()!=null)
		{
		isConnected = connectivityManager.getActiveNetworkInfo().isAvailable();			
		}

		if (isConnected) {
			NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Each type counts only in the CONNECTED state; connecting or suspended counts as
			// absent.
			boolean isMobile = mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED;
			boolean isWIFI = wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED;
			if(isWIFI){
				return 2;
			}
			if(isMobile){
				return 1;
			}
		}
		return 0;
	}

    

   

    public static void stopSync(Context aContext, ServiceManager magicPlayer) {
        if (isLoggedIn(aContext)) {
            magicPlayer.stopPush();
            Log.i("MagicViewUtils", "stopSync: " + " -- stopSyncService...");
        } else {
            Log.i("MagicViewUtils", "your lenovo accoutn has not login yet");
        }
    }

    public static void startSyncIfNeeded(Context aContext, ServiceManager magicPlayer) {
        if (isLoggedIn(aContext)) {
            // mobile networks only sync in wifi-and-3g-mode
            int networkType=	getNetworkType(aContext);
            // Wifi starts a push in any mode, and mobile only in mode 2. With mode 1, wifi starts
            // one and mobile does not; with no network, nothing starts.
            if( (networkType != 0) &&
                ((SettingPrefs.getInstance(aContext).getUploadNetMode() == 2) ||
                 (networkType != 1))) {
                magicPlayer.startPush();
                Log.i("MagicViewUtils", "syncData: " + " -- startSyncService...");
            }
        }
    }

    /**
     * Only status LENOVOUSER_ONLINE counts as logged in.
     */
    public static boolean isLoggedIn(Context aContext) {
        return PsAuthenServiceL.LENOVOUSER_ONLINE == PsAuthenServiceL.getStatus(aContext);
    }
}
