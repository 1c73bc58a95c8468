/*
 * Runs one automatic backup pass in the background. It gives up, clearing the auto-sync flag,
 * unless auto sync on Wi-Fi is set, external storage is available and SyncDeviceManager is idle
 * (state -1); it then looks for any paired device that SyncToHomeClientManager says needs backup.
 * Only then does it start the MagicShare server and web service, start a sync to each such device
 * that comes online over INTRANET, and stop both services afterwards. Every exit path leaves
 * isAutoSyncEnabled false.
 */
package com.lenovo.ms.backup;

import android.util.Log;

import com.lenovo.ms.backup.core.AppConstant;
import com.lenovo.ms.backup.core.MagicShareServerManager;
import com.lenovo.ms.backup.core.SyncTaskState;
import com.lenovo.ms.backup.ui.TokenManager;
import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.reaper.LpsReaper;
import com.lenovo.ms.reaper.UMengBackupReaper;

import java.util.List;

class AutoSyncThread extends Thread {
	
   final SyncToHomeClientManager manager;

    AutoSyncThread(SyncToHomeClientManager s)
    {
    	manager = s;
    }

    @Override
    public void run()
    {
    	SyncDeviceManager syncDeviceMgr = SyncDeviceManager.getInstance();
    	// Cleared first, so syncs started by this pass only trigger a restart in updateDeviceState
    	// if something sets the flag again.
    	syncDeviceMgr.setNeedRestart(false);
    	Log.i("SyncToHomeClientManager", "startAutoSync");
    	if (!SyncSettings.getInstance().isAutoSyncInWifi()) {
    		syncDeviceMgr.setAutoSyncEnabled(false);
    		return;
    	}
    	if (!AppConstant.isExternalStorageAvailable()) {
    		syncDeviceMgr.setAutoSyncEnabled(false);
    		return;
    	}
    	if (syncDeviceMgr.getSyncState() != -1) {
    		Log.i("SyncToHomeClientManager", "device manager state is not none");
    		syncDeviceMgr.setAutoSyncEnabled(false);
    		return;
    	}
    	List<SyncTaskState> onlineDevices = syncDeviceMgr.getOnlineDevices();
    	boolean needsBackup = false;
    	int i = 0;
    	// This scan exists only to avoid starting the server when no device needs a backup; it
    	// stops at the first device that does.
    	do
    	{
    		if (i >= onlineDevices.size())
    			break;
    		if (this.manager.isDeviceNeedToBackup(onlineDevices.get(i)))
    		{
    			needsBackup = true;
    			break;
    		}
    		i++;
    	}while (true);
    	if (!needsBackup)
    	{
    		Log.i("SyncToHomeClientManager", "isDeviceNeedToBackup is not false");
    		syncDeviceMgr.setAutoSyncEnabled(false);
    		return;
    	}
    	Log.i("SyncToHomeClientManager", "startMagicShareServer in startAutoSync");
    	MagicShareServerManager.getInstance().startServer();
    	MagicShareServerManager.getInstance().startWebService();
    	MagicDevice localDevice = syncDeviceMgr.createLocalDevice();
    	boolean deviceNotOnline = false;
    	for (int k = 0; k < onlineDevices.size(); k++)
    	{
    		SyncTaskState taskState = onlineDevices.get(k);
    		if (!this.manager.isDeviceNeedToBackup(taskState)) {
    			Log.i("SyncToHomeClientManager", "fail to start sync Client, device " + onlineDevices.get(k).device.getName() + " is not need to sync");
    		}
    		else {
    			// Devices that need backup but never come online are only remembered here, so a
    			// single retry timer is scheduled after the loop.
    			MagicDevice targetDevice = manager.waitForOnlineDevice(onlineDevices.get(k).device.getDeviceId());
    			if (targetDevice == null)
    			{
    				Log.i("SyncToHomeClientManager", "fail to start sync Client, device " + onlineDevices.get(k).device.getName() + " is not on line");
    				deviceNotOnline = true;
    			}
    			else
    			{
    				// Devices reached any other way are skipped without logging, and a null remote
    				// path or empty issued token also skips the sync without marking the device.
    				if (targetDevice.getConnection() == MagicDevice.ConnectionType.INTRANET)
    				{
    					UMengBackupReaper.getInstance().autoBackup(AppConstant.getApplicationContext());
    					LpsReaper.getInstance().autoBackup();
    					String remotePath = syncDeviceMgr.fetchRemotePath(localDevice, targetDevice);
    					if (remotePath != null) {
    						String deviceToken = TokenManager.createIssuedToken(targetDevice);
    						if (!deviceToken.equals(""))
    						{
    							this.manager.startSync(localDevice, targetDevice, remotePath, deviceToken, true);
    						}
    					}
    				}
    			}
    		}
    	}
    	if (deviceNotOnline) {
    		SyncRestartAutoSyncTimerManager.getInstance().scheduleNotOnlineTimer();
    	}
    	Log.i("SyncToHomeClientManager", "shutdownMagicShareServer in startAutoSync");
    	MagicShareServerManager.getInstance().stopWebService();
    	MagicShareServerManager.getInstance().stopServer();
    	syncDeviceMgr.setAutoSyncEnabled(false);
    }
}
