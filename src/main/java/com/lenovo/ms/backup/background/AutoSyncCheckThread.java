/*
 * Runs one backup check off the handler's thread. For each online device that the service says
 * needs a backup, it enables backup in SyncDeviceManager, and if any device did, it posts message
 * 5 to observerHandler. It then clears the shared checkRunning flag and, if a check was requested
 * meanwhile, posts message 4 once more.
 */
package com.lenovo.ms.backup.background;

import android.util.Log;

import com.lenovo.ms.backup.SyncDeviceManager;
import com.lenovo.ms.backup.core.SyncTaskState;

import java.util.List;

class AutoSyncCheckThread extends Thread{
	final SyncMessageHandler handler;
	AutoSyncCheckThread(SyncMessageHandler hl){
		handler = hl;
	}
	public void run(){
		try{
			List<SyncTaskState> onlineDevices = SyncDeviceManager
			.getInstance().getOnlineDevices();
			boolean isNeedSync = false;
			for (int i = 0; i< onlineDevices.size(); i++) {
				SyncTaskState deviceState = onlineDevices.get(i);
				 boolean isDeviceNeedToBackup = handler.service.isDeviceNeedToBackup(deviceState);
					if(isDeviceNeedToBackup ){
						isNeedSync = true;
						 Log.i("FileChangeObserverService","set device "+deviceState.device.getName()+" need to be backup");
						SyncDeviceManager.getInstance().enableBackup(deviceState.device.getDeviceId());
					}
			}
			if(isNeedSync) {
				handler.service.observerHandler.sendEmptyMessage(5);
			}
			// checkRequested is read and cleared before checkRunning drops, so a request that
			// arrived during this run leads to exactly one further check.
			boolean requested = handler.service.checkRequested;
			handler.service.checkRequested = false;
			handler.service.checkRunning = false;
			if (requested) {
				handler.service.observerHandler.sendEmptyMessage(4);
			}
		}catch(Exception ex){
			// On any failure both flags are reset so the next message 4 can start a check; a
			// request made during this run is dropped.
			handler.service.checkRequested = false;
			handler.service.checkRunning = false;
		}
	}
}
