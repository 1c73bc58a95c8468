/*
 * Turns sync status messages into one status-bar notification posted under id 1111, so each state
 * replaces the one before it. A message carries a Map in obj, holding a SyncProgressInfo and a
 * MagicDevice under keys the FileChangeObserverService provides. Its what code picks the state: 0
 * started, 1 progress, 2 finished, -1 failed, and -2 or -3 cancel. All working state lives on the
 * service: the handler fills in its notification manager and helper, numbers devices in
 * deviceSyncCounts and keeps the latest percentage in progressChanged.
 */
package com.lenovo.ms.backup.background;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.backup.NotificationHelper;
import com.lenovo.ms.backup.core.SyncProgressInfo;
import com.lenovo.ms.backup.ui.SyncToHomeActivity;
import com.lenovo.ms.magicruntime.api.MagicDevice;

import java.util.Calendar;
import java.util.Map;

class SyncNotificationHandler
  extends Handler
{
  final FileChangeObserverService service;

  SyncNotificationHandler(FileChangeObserverService service)
  {
    this.service = service;
  }
    
  @Override
  public void handleMessage(Message msg)
  {
    // obj must be a non-null Map, or this line or the lookups below throw. A missing progress
    // entry only affects what 1. A missing device turns the whole message into a no-op.
    Map<String, Object> map = (Map<String, Object>) msg.obj;
    
    SyncProgressInfo info = (SyncProgressInfo)map.get(service.progressInfoKey);
    MagicDevice targetDevice = (MagicDevice)map.get(service.targetDeviceKey);
    
		if(targetDevice != null){
	    // A device id seen for the first time gets the current map size plus 10, so the first
	    // device gets 10 and the second 11. A device already present keeps its number.
	    if(!service.deviceSyncCounts.containsKey(targetDevice.getDeviceId())){
	      service.deviceSyncCounts.put(targetDevice.getDeviceId(), (service.deviceSyncCounts.size()+10));
	    }
	    
			// The manager and helper are looked up again on every message and stored on the
			// service's fields, not in this handler.
			service.notificationManager = (NotificationManager)service.getSystemService(Context.NOTIFICATION_SERVICE);
			service.notificationHelper = NotificationHelper.getInstance(service.context);
			
			int layoutId = R.layout.autosync_notification;
			int finishedLayoutId = R.layout.autosync_notification_finished;
			
			try {
				int sdkVersion = Build.VERSION.SDK_INT;
				Log.i("sdkversion",""+Build.VERSION.SDK_INT);
				// API level 14 and above uses the _ics layouts. Otherwise the defaults assigned
				// just above stay in force.
				if(sdkVersion >= 14)// Android 4.0+
				{
					layoutId = R.layout.autosync_notification_ics;
					finishedLayoutId = R.layout.autosync_notification_finished_ics;
				}
				else
				{// Below Android 4.0
					layoutId = R.layout.autosync_notification;
					finishedLayoutId = R.layout.autosync_notification_finished;
				}
			} catch (Exception e){

			}
			Notification notification;
		
			// Tapping any of these notifications opens SyncToHomeActivity, with the device id
			// passed as the deviceId extra.
			Intent intent = new Intent(service.context, SyncToHomeActivity.class);
			intent.putExtra("deviceId",targetDevice.getDeviceId());
			PendingIntent contentIntent = PendingIntent.getActivity(service.context, 0, intent, 0);
			
			
			switch (msg.what) {
				// sync started
				case 0:
					notification = service.notificationHelper.buildProgressNotification(layoutId, contentIntent, service.getResources().getString(R.string.backup_notification_title_started), false);				
					// Started: shows the ready text with the device name, shortened by abbreviate.
					String readyInfo = String.valueOf(service.getResources().getString(R.string.backup_ready,FileChangeObserverService.abbreviate(targetDevice.getName())));
					notification.contentView.setTextViewText(R.id.progress_textview, readyInfo);
					service.notificationManager.notify(1111, notification);
				
					break;
				// sync finished
				case 2:
						Log.i("FileChangeObserverService", "finish show sound");
						String title = service.getResources().getString(R.string.backup_notification_title_finished);
						String content = String.valueOf(service.getResources().getString(R.string.backup_finished,FileChangeObserverService.abbreviate(targetDevice.getName()))) ; 
						
						Calendar calendar = Calendar.getInstance();
						// The finished text is the device message followed by the current time,
						// formatted by the service.
						content += service.formatTime(calendar.getTimeInMillis());
						// arg1 == 1 is the only value that passes true as the helper's last flag;
						// any other arg1 passes false.
						if(msg.arg1 == 1){
							notification = service.notificationHelper.buildProgressNotification(finishedLayoutId, contentIntent, title, true);
						}else{
							notification = service.notificationHelper.buildProgressNotification(finishedLayoutId, contentIntent, title, false);
						}
						notification.contentView.setTextViewText(R.id.content_textview, content);
						// The existing notification is cancelled before the finished one is posted
						// under the same id.
						service.notificationManager.cancel(1111);
						service.notificationManager.notify(1111, notification);	
							
						break;
				// sync failed
				case -1:
					notification = service.notificationHelper.buildProgressNotification(layoutId, contentIntent, service.getResources().getString(R.string.backup_notification_title_failed), true);				
					// Failed: the bar freezes at progressChanged, the percentage the last what-1
					// message stored.
					notification.contentView.setProgressBar(R.id.progressbar, 100, service.progressChanged, false);
					String wrongInfo = String.valueOf(service.getResources().getString(R.string.backup_failed,FileChangeObserverService.abbreviate(targetDevice.getName())));
					notification.contentView.setTextViewText(R.id.progress_textview, wrongInfo);
					service.notificationManager.notify(1111, notification);
					break;
				// -3 and -2 both only remove the notification.
				case -3:
					//cancel the sync notification
					service.notificationManager.cancel(1111);
					break;
				case -2:
					//cancel the sync notification
					service.notificationManager.cancel(1111);
					break;
				case 1:
					//update progress
					if(info != null){
						notification = service.notificationHelper.buildProgressNotification(layoutId, contentIntent, null, false);	
						notification.defaults = 8;
						long total = info.getTotalSize();
						long completeSize = info.getCompletedSize();
		
						// Skipped and in-flight bytes count as done, so the bar shows completed
						// plus skipped plus transferring, out of total.
						completeSize+=info.getSkippedSize();
						completeSize+=info.getTransferringSize();
						
						// Example: total 200, completed 50, skipped 30 and transferring 20 give
						// 100 * 100 / 200 = 50%. The product is taken in long so large byte counts
						// do not overflow. A zero total shows 0 instead of dividing by zero.
						int progress = total != 0 ? (int)(completeSize * 100L / total) : 0;
						
						// Stored so that a later failure message can draw the bar at this value.
						service.progressChanged = progress;
						
						notification.contentView.setProgressBar(R.id.progressbar, 100, progress, false);
						String progressInfo = String.valueOf(service.getResources().getString(R.string.backup_percentage, FileChangeObserverService.abbreviate(targetDevice.getName()), progress+"%"));
							
						notification.contentView.setTextViewText(R.id.progress_textview, progressInfo);
						service.notificationManager.notify(1111, notification);
					}
					break;
				// Any other what code is ignored.
				default:
					break;
			}
		}
	}
}
