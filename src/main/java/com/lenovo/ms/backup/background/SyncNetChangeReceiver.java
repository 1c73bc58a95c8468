/*
 * Broadcast receiver that turns system and app broadcasts into service intents. Boot and
 * connectivity broadcasts do nothing unless the auto-sync-in-Wi-Fi preference is true. A
 * connectivity change then starts FileChangeObserverService and, depending on Wi-Fi, asks it to
 * start auto sync or to reset its timer, also sending BackUpCloudService a disconnect action. The
 * timer alarm always asks for auto sync. A user status of "1" stops the current device's sync,
 * resets SyncDeviceManager and dispatches an event for that device.
 */
package com.lenovo.ms.backup.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.lenovo.ms.backup.SyncDeviceManager;
import com.lenovo.ms.backup.SyncEventDispatcher;
import com.lenovo.ms.backup.SyncSettings;
import com.lenovo.ms.backup.SyncToHomeClientManager;
import com.lenovo.ms.backup.core.MagicShareServerManager;
import com.lenovo.ms.backup.core.SyncProgressInfo;
import com.lenovo.ms.backup.core.SyncTaskState;
import com.lenovo.ms.magicruntime.api.MagicDevice;

public class SyncNetChangeReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("SyncNetChangeReceiver",intent.getAction());
		// The same preference file as SyncSettings is read; a missing key counts as false, so
		// these paths stay idle until the option is saved.
		SharedPreferences prefs = context.getSharedPreferences(SyncSettings.prefsName, Context.MODE_PRIVATE);
		//check start from bootcompleted
		if("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
			if(!prefs.getBoolean(SyncSettings.autoSyncInWifiKey, false)) {
					return;
			}
			// The service starts with no action, so onStartCommand does nothing beyond what
			// onCreate sets up, namely the media observers and sync listener.
			Intent startIntent = new Intent(context, FileChangeObserverService.class);
			context.startService(startIntent);
		}
		//check start from wifi change
		if("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
			if(!prefs.getBoolean(SyncSettings.autoSyncInWifiKey, false)) {
					return;
			}
			// The service is started with no action first, so its observers are in place whichever
			// way the network checks below go.
			Intent startIntent = new Intent(context, FileChangeObserverService.class);
			context.startService(startIntent);
			ConnectivityManager connectivityManager = (ConnectivityManager) 
			context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			// With an active network, only a connected Wi-Fi asks for auto sync; mobile data alone
			// takes the CleanTimer branch and also notifies BackUpCloudService. With no active
			// network only BackUpCloudService is told and the timer is left alone.
			if(networkInfo!= null ) {
				NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				// A null Wi-Fi info gives a null state, which falls into the not-connected branch.
				NetworkInfo.State state = wifi != null ? wifi.getState() : null;
				if(	NetworkInfo.State.CONNECTED==state) {
						Intent backupServiceIntent = new Intent(context, FileChangeObserverService.class);
						backupServiceIntent.setAction("com.lenovo.leos.FileChangeObserverService.StartAutoSync");
						context.startService(backupServiceIntent);
				}else {
					Intent backupServiceIntent = new Intent(context, FileChangeObserverService.class);
					backupServiceIntent.setAction("com.lenovo.leos.FileChangeObserverService.CleanTimer");
					context.startService(backupServiceIntent);
					
					Intent intentService = new Intent(context, BackUpCloudService.class);
					intentService.setAction("backup_cloud_net_disconnected_action");	
					context.startService(intentService);
					
				}
			}else {
				
				Intent intentService = new Intent(context, BackUpCloudService.class);
				intentService.setAction("backup_cloud_net_disconnected_action");	
				context.startService(intentService);
				
				
			}
			
		}
		//check alarm 
		if("com.lenovo.ms.backup.StartAutoSyncInSettingTime".equals(intent.getAction())) {
			Log.i("SyncNetChangeReceiver","auto start sync by timer");
			
			// This path skips the preference and network checks; the service itself decides
			// through isAutoSyncEnabled and isDeviceNeedToBackup.
			Intent backupServiceIntent = new Intent(context, FileChangeObserverService.class);
			backupServiceIntent.setAction("com.lenovo.leos.FileChangeObserverService.StartAutoSync");
			context.startService(backupServiceIntent);
		}
		
		if ("android.intent.action.LENOVOUSER_STATUS".equals(intent.getAction())){
			try{
				// If the status extra is absent, code is null and the equals call throws a
				// NullPointerException, which the catch below only prints, so nothing else
				// happens.
				String code = intent.getStringExtra("status");
				Log.d("SyncNetChangeReceiver","status : " + code);
				if(code.equals("1")){
					MagicDevice d = SyncDeviceManager.getInstance().getCurrentDevice();
					if(d!= null){
						// A cloud connection is cancelled by sending BackUpCloudService the cancel
						// action with the local and target device ids; any other connection stops
						// all home clients at once.
						if(d != null && d.getConnection() == MagicDevice.ConnectionType.CLOUD){
							//cloud backup
		                	Intent intents = new Intent();
		                	intents.setClass(context, BackUpCloudService.class);
		                	intents.setAction("backup_cloud_cancel_topc_action");
		        	  	  	intents.putExtra("sourcedevid", MagicShareServerManager.getInstance().getLocalDevice().getDeviceId());
		        	  	  	intents.putExtra("todevid", d.getDeviceId());
		                	context.startService(intents);    
		        	  	  	
		        	  	  	
						}else{
							SyncToHomeClientManager.getInstance().stopAllClients();
						}
						
						
						// In both branches the state is then set to -1, the value
						// SyncMessageHandler requires before starting a new auto sync, and the
						// device leaves the syncing set. Event 5 with an empty progress info is
						// dispatched only if the manager still knows the device.
						SyncDeviceManager.getInstance().setSyncState(-1);
						SyncDeviceManager.getInstance().removeSyncingDevice(d.getDeviceId());
						SyncTaskState state = SyncDeviceManager.getInstance().getDevice(d.getDeviceId());
						if(state != null){
							SyncProgressInfo progressInfo = new SyncProgressInfo();
							
							SyncEventDispatcher.getInstance().dispatchEvent(5, state.device, progressInfo);
							
						}
					}
					
				}
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			
		}
	}
}
