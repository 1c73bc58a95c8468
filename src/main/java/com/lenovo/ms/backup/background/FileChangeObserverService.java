/*
 * Background service that turns media content changes into backup checks and relays sync progress
 * events to a handler. Each change posts message 4 to observerHandler, a SyncMessageHandler, which
 * starts an AutoSyncCheckThread that calls isDeviceNeedToBackup for each online device.
 * checkRunning and checkRequested are shared with that handler and thread, so only one check runs
 * at a time and requests made meanwhile are merged. Sync events from SyncEventDispatcher arrive
 * through the SyncStateListener callbacks. Each is packed into a Message whose obj map holds the
 * device and progress info and is sent to messageHandler. onStartCommand handles the
 * start-auto-sync and timer-reset actions that SyncNetChangeReceiver also sends.
 */
package com.lenovo.ms.backup.background;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.FileObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.backup.NotificationHelper;
import com.lenovo.ms.backup.SyncDeviceManager;
import com.lenovo.ms.backup.SyncEventDispatcher;
import com.lenovo.ms.backup.SyncRestartAutoSyncTimerManager;
import com.lenovo.ms.backup.SyncSettings;
import com.lenovo.ms.backup.SyncToHomeClientManager;
import com.lenovo.ms.backup.core.AppConstant;
import com.lenovo.ms.backup.core.SyncDataHelper;
import com.lenovo.ms.backup.core.SyncProgressInfo;
import com.lenovo.ms.backup.core.SyncStateListener;
import com.lenovo.ms.backup.core.SyncTaskState;
import com.lenovo.ms.magicruntime.api.MagicDevice;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileChangeObserverService extends Service implements SyncStateListener{
	/**
	 * A null binder means bind requests get no interface, so the service is driven only through
	 * startService intents.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	Map<MyFileObserver, String> observerDeviceMap = new HashMap<MyFileObserver, String>();
	/**
	 * Keys under which the sync callbacks store the progress info and the target device in each
	 * message's obj map.
	 */
	String progressInfoKey = "curProgressInfo";
	String targetDeviceKey = "targetDeviceInfo";
	 
	Map<String,Integer> deviceSyncCounts = new HashMap<String,Integer>();
	public int progressChanged;
	private static String notificationCancelAction = "action_notification_cancel";
	 /**
	  * A Handler built with no Looper uses the thread that constructs the service, which for a
	  * Service is the main thread. The flag updates in SyncMessageHandler therefore happen one
	  * message at a time.
	  */
	 final Handler observerHandler = new SyncMessageHandler(this);

	 private MediaChangeObserver mediaObserver;

    @Override  
    public void onCreate() {
    	// The contexts are stored before the observers and listener are set up, because code
    	// reached from them, such as NetworkStateHelper and formatTime, reads
    	// AppConstant.getApplicationContext().
    	AppConstant.setContext(getApplicationContext());
    	AppConstant.setApplicationContext(this);
    	
    	super.onCreate();  
        // one observer watches audio, video and image changes
        mediaObserver = new MediaChangeObserver(
        		observerHandler
        		);
        // One observer instance is registered for three URIs with notifyForDescendants false, so a
        // change to any of them posts the same message 4, and bursts are merged by the check
        // flags.
        getContentResolver().registerContentObserver(  
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, false,  
                mediaObserver);
        getContentResolver().registerContentObserver(  
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false,  
                mediaObserver);
        getContentResolver().registerContentObserver(  
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false,  
                mediaObserver);
        
        // Registering makes the callbacks below receive sync events; onDestroy removes the
        // listener so the dispatcher stops calling a destroyed service.
        SyncEventDispatcher.getInstance().addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SyncEventDispatcher.getInstance().removeListener(this);
        // The null test and reset make a second onDestroy skip unregistering an observer that is
        // already gone.
        if (mediaObserver != null) {
            getContentResolver().unregisterContentObserver(mediaObserver);
            mediaObserver = null;
        }
    }

    private final String notificationIdKey = "progress_notification_id";
	NotificationManager notificationManager;
	Context context = this;
	NotificationHelper notificationHelper;
    
    /**
     * Each callback copies its arguments into a fresh map and Message and hands it to
     * messageHandler. The callback may then be invoked on any thread while the handling runs on
     * the handler's thread. A null device sends nothing.
     */
    @Override
	public void onStart(MagicDevice targetDevice) {
    	if(targetDevice != null){
	    	Message message = new Message();
	    	Map<String,Object> values = new HashMap <String,Object>();
	    	values.put(targetDeviceKey, targetDevice);
	    	message.obj =values;
	    	// onCancel uses the same what value, -2, so start and cancel events are not told apart
	    	// by what.
	    	message.what = -2;
	    	messageHandler.sendMessage(message);
    	}
	}

	@Override
	public void onProgress(MagicDevice targetDevice,SyncProgressInfo progressInfo) {
		// Only progressInfo is tested here, not the device, so a message can carry a null device
		// in its map.
		if(progressInfo != null){
			Message message = new Message();
	    	Map<String,Object> values = new HashMap <String,Object>();
	    	values.put(targetDeviceKey, targetDevice);
	    	values.put(progressInfoKey, progressInfo);
	    	message.obj =values;
	    	message.what = 1;
	    	messageHandler.sendMessage(message);
		}
	}

	@Override
	public void onPause(MagicDevice targetDevice) {
		if(targetDevice != null){
			Message message = new Message();
	    	Map<String,Object> values = new HashMap <String,Object>();
	    	values.put(targetDeviceKey, targetDevice);
	    	message.obj =values;
	    	message.what = -3;
	    	messageHandler.sendMessage(message);
    	}
	}

	@Override
	public void onProgressUpdate(MagicDevice targetDevice,SyncProgressInfo progressInfo) {
		if(progressInfo != null){
	    	Message message = new Message();
	    	Map<String,Object> values = new HashMap <String,Object>();
	    	values.put(targetDeviceKey, targetDevice);
	    	values.put(progressInfoKey, progressInfo);
	    	message.obj =values;
	    	// Same packing as onProgress; only the what value differs, 0 here against 1 there.
	    	message.what = 0;
	    	messageHandler.sendMessage(message);
		}
	}

	@Override
	public void onCancel(MagicDevice targetDevice) {
		if(targetDevice != null){
			Message message = new Message();
	    	Map<String,Object> values = new HashMap <String,Object>();
	    	values.put(targetDeviceKey, targetDevice);
	    	message.obj =values;
	    	message.what = -2;
	    	messageHandler.sendMessage(message);
    	}
	}

	@Override
	public void onComplete(MagicDevice targetDevice) {
		if(targetDevice != null){
			Message message = new Message();
	    	Map<String,Object> values = new HashMap <String,Object>();
	    	values.put(targetDeviceKey, targetDevice);
	    	message.obj =values;
	    	message.what = 2;
	    	//finish , restart new sync task
	    	if(SyncDeviceManager.getInstance().isNeedRestart()){
	    		message.arg1 = 0;
	    	}else{
	    		message.arg1 = 1;
	    	}
	    	messageHandler.sendMessage(message);
    	}
	}

	@Override
	public void onFail(MagicDevice targetDevice) {
		
	}

	public class MediaChangeObserver extends ContentObserver { 
		Handler handler;
        public MediaChangeObserver(Handler handler) {  
            // The handler passed to super is where onChange is delivered; the same handler
            // receives message 4, so each media change becomes a check request.
            super(handler);  
            this.handler = handler;
        }  
  
        @Override  
        public void onChange(boolean selfChange) {
            Log.i("FileChangeObserverService", "content observer onChanged");
			handler.sendEmptyMessage(4);
        }  
}  

	/**
	 * Watches one folder of a device's backup paths; any change leads to a backup check, as the
	 * media observer does.
	 */
	class MyFileObserver extends FileObserver {
		MyFileObserver(String path) {
			super(path);
		}

		@Override
		public void onEvent(int event, String path) {
			// event and path are ignored. A FileObserver built with only a path watches all event
			// kinds, so even an open or read queues a check.
			observerHandler.sendEmptyMessage(4);
		}
	}

	/**
	 * checkRunning is true while a check thread exists; checkRequested records a change that
	 * arrived during that time so one more check runs after it.
	 */
	boolean checkRunning = false;
	boolean checkRequested = false;

	/**
	 * 判断设备是否需要备份
	 * @param deviceState
	 * @return
	 */
	boolean isDeviceNeedToBackup(SyncTaskState deviceState) {
		SyncDataHelper syncDataHelper = SyncDataHelper.getInstance();
		String deviceId = deviceState.device.getDeviceId();

		boolean isNeedSyncPhoto = false;
		boolean isNeedSyncMusic = false;
		boolean isNeedSyncVideo = false;
		boolean isNeedSync = false;
		 SyncSettings syncSettings = SyncSettings.getInstance();
		//查询是否需要备份
		// 如果有新文件，并且设备配置为需要备份状态
		if (syncDataHelper.hasNewDataOfType(deviceId,3) && syncSettings.isAutoSyncPhoto()) {
			isNeedSyncPhoto = true;
			Log.i("FileChangeObserverService",deviceState.device.getDeviceId()+" isDeviceNeedToBackup return true, because isAutoSyncPhoto is true");
		}
		if (syncDataHelper.hasNewDataOfType(deviceId,1) && syncSettings.isAutoSyncAudio()) {
			isNeedSyncMusic = true;
			Log.i("FileChangeObserverService",deviceState.device.getDeviceId()+" isDeviceNeedToBackup return true, because isAutoSyncAudio is true");
		}
		if (syncDataHelper.hasNewDataOfType(deviceId,2) && syncSettings.isAutoSyncVideo()) {
			isNeedSyncVideo = true;
			Log.i("FileChangeObserverService",deviceState.device.getDeviceId()+" isDeviceNeedToBackup return true, because isAutoSyncVideo is true");
		}
		
		// All three checks always run and log before the results are combined, so every call
		// queries the helper three times.
		if(isNeedSyncPhoto || isNeedSyncMusic || isNeedSyncVideo){
			isNeedSync = true;
		}
		return isNeedSync ;
	}

	private static final String SIZE_AND_TIME_FORMAT = "yyyy-MM-dd HH:mm";

	String formatTime(long millSeconds) {
		// 0 gives an empty string. Otherwise the 24-hour pattern yyyy-MM-dd HH:mm is used when the
		// TIME_12_24 setting is "24". For "12" or an unset setting, the app's sync_time_format
		// resource is used. Both format in the default time zone.
		if (millSeconds == 0) {
			return "";
		} else {
			String dateTimeFormatString = Settings.System.getString(
					AppConstant.getApplicationContext().getContentResolver(),
					Settings.System.TIME_12_24);
			SimpleDateFormat dateTimeFormat = null;
			if (null != dateTimeFormatString
					&& dateTimeFormatString.equals("24")) {
				dateTimeFormat = new SimpleDateFormat(SIZE_AND_TIME_FORMAT);
			} else {
				dateTimeFormat = new SimpleDateFormat(AppConstant
						.getApplicationContext().getResources()
						.getString(R.string.sync_time_format));
			}
			return dateTimeFormat.format(new Date(millSeconds));
		}
	}
	
	/**
	 * Created as a field initializer, so it exists before onCreate registers the listener that
	 * triggers the callbacks sending to it.
	 */
	final Handler messageHandler = new SyncNotificationHandler(this);

	/**
	 * 方法描述：将 xxx.xxx.xxx.xx\dcid 转换成需要显示的名称
	 *
	 */
	static String abbreviate(String deviceName) {
		// Null and names of up to 9 characters pass through unchanged. Longer names keep the first
		// and last 4 characters around "...", for example "abcdefghij" (10 chars) becomes
		// "abcd...ghij" (11 chars).
		String returnValue = deviceName;
		if (deviceName != null && deviceName.length() > 9) {
			returnValue = deviceName.substring(0, 4)
					+ "..."
					+ deviceName.substring(deviceName.length() - 4,
							deviceName.length());
		}
		return returnValue;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onStartCommand(android.content.Intent, int,
	 * int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as after a sticky restart, or an intent without an action falls through
		// to the default result with no work done.
		if(intent!=null) {
			String action = intent.getAction();
			if(action==null) {
				return super.onStartCommand(intent, flags, startId);
			}
		if(action.equals("com.lenovo.leos.FileChangeObserverService.StartAutoSync")) {
			// Devices are only examined when no auto sync is enabled. startAutoSyncThread is
			// called once for each online device needing backup, so two such devices make two
			// calls.
			if(!SyncDeviceManager.getInstance().isAutoSyncEnabled())
			{
				List<SyncTaskState> onlineDevices = SyncDeviceManager
						.getInstance().getOnlineDevices();
                for(int i=0;i<onlineDevices.size();i++){
                	SyncTaskState deviceState = onlineDevices.get(i);
                	boolean isDeviceNeedToBackup = isDeviceNeedToBackup(deviceState);
                	if(isDeviceNeedToBackup){
                		SyncToHomeClientManager.getInstance().startAutoSyncThread();
                	}
                }
			}

		}else if(action.equals("com.lenovo.leos.FileChangeObserverService.CleanTimer")) {
			// Sent by SyncNetChangeReceiver when a network is active but Wi-Fi is not connected;
			// it resets the restart timer.
			SyncRestartAutoSyncTimerManager.getInstance().resetTimer();
		}
	}
		return super.onStartCommand(intent, flags, startId);
	}
	
}
