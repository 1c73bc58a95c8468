/*
 * Handles each push command on the main thread and keeps the device awake until the related work
 * ends. Ticket updates and uploads run as UpdatePTTask instances tracked in contenttasks; on
 * success the stored ticket is cleared, and on failure it is saved so a later upload command
 * retries it. Messages are parsed and rebroadcast, and register or unregister requests go out as
 * broadcasts. After each command and each finished task, stopService schedules stopSelf one minute
 * later if no task is pending, and any new command cancels that schedule.
 */
package com.lenovo.ms.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class PushProcessService extends Service {

	private static final String TAG = "PushProcessAgent";

	SettingsDatabaseHelper settingdb = null;
	/**
	 * True from an update command until its task posts a result; upload commands are skipped
	 * meanwhile so a stored ticket is not sent alongside a fresh one.
	 */
	private volatile boolean isUpdating = false;
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Pending tasks, read by the timer thread as well as the main thread; releasing the wake lock
	 * and stopping the service both wait for this to be empty.
	 */
	Vector<Object> contenttasks = new Vector<Object>();
	private Timer stopTimer = null;
	private final static int STOP_DELAY = 1 * 60 * 1000;

	/**
	 * Creates and acquires a partial wake lock only when none is stored, so repeated start
	 * commands do not stack locks.
	 */
	private void acquireWakeLock() {
		if (null == wakeLock) {
			PowerManager pm = (PowerManager) this
					.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					this.getClass().getCanonicalName());
			wakeLock.acquire();
		}
	}

	private void releaseWakeLock() {
		if (null != wakeLock && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	@Override
	public void onCreate() {
		settingdb = SettingsDatabaseHelper.getInstance(this);

		super.onCreate();
	}

	@Override
	public void onDestroy() {
		if (stopTimer != null) {
			stopTimer.cancel();
			stopTimer = null;
		}
		releaseWakeLock();
		if (settingdb != null) {
			settingdb.close();
		}

		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startid) {
		super.onStart(intent, startid);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {		
		if(stopTimer != null) {
			stopTimer.cancel();
			stopTimer = null;
		}
		super.onStartCommand(intent, flags, startId);
		
		acquireWakeLock();
		
		if (intent != null) 
		{
			try{
				
			String action = intent.getAction();

			if (action != null) {
				if (Constants.ACTION_UPDATE_PT.equals(action)) {
					Log.i(TAG, "update pt");
					isUpdating = true;
					updatePushTicket(intent);
				} else if (Constants.ACTION_MESSAGE.equals(action)) {
					Log.i(TAG, "dispatch message");
					dispatchMessage(intent);
				} else if (Constants.ACTION_REGISTER.equals(action)) {
					registerPush();
				} else if (Constants.ACTION_UNREGISTER.equals(action)) {
					unregisterPush();
					stopSelf();
				} else if (Constants.ACTION_UPLOAD_PT.equals(action)) {
					Log.i(TAG, "com.lenovo.ms.push.UPLOAD_PT");
					// Re-uploads the ticket saved by an earlier failed update, and only when both
					// ticket and expiry are stored.
					if (settingdb != null && !isUpdating) {
						String expired = settingdb.queryExpired();
						String pt = settingdb.queryPTData();
						if (!TextUtils.isEmpty(expired) && !TextUtils.isEmpty(pt)) {
							Log.i(TAG, "upload pt");
							UpdatePTTask ta = new UpdatePTTask();
							contenttasks.add(ta);
							ta.execute(pt, expired);
						}
					}
				}
				
			}		
			}catch(Throwable th)
			{
				// Release the wake lock and schedule the stop before passing the error on.
				releaseWakeLock();
				stopService();
				throw th;
			}
		}
		
		// While a task is pending the lock stays held; that task's onPostExecute releases it
		// instead.
		if (contenttasks.isEmpty()) {
			releaseWakeLock();
		}
		stopService();
		return Service.START_NOT_STICKY;
	}

	class UpdatePTTask extends AsyncTask<String, Long, Long> {
		private boolean updateresult = false;
		private String pt;
		private String expired;

		@Override
		protected Long doInBackground(String... params) 
		{
			pt = params[0];
			expired = params[1];
			updateresult = PushProcessHelper.updatePt(
					PushProcessService.this, params[0], params[1]);
			return null;
		}

		@Override
		protected void onPostExecute(Long result) {
			super.onPostExecute(result);

			// Runs on the main thread; the task is removed first so the finally block below can
			// see whether any work remains.
			contenttasks.remove(this);
			isUpdating = false;

			try{
			if (updateresult) {
				if (settingdb == null || TextUtils.isEmpty(pt)
						|| TextUtils.isEmpty(expired)) {
					return;
				}
				// Success clears the stored ticket and expiry; failure stores them for a later
				// upload.
				settingdb.updatePTData("");
				settingdb.updateExpired("");
			} else {
				if (settingdb == null || TextUtils.isEmpty(pt)
						|| TextUtils.isEmpty(expired)) {
					return;
				}
				settingdb.updatePTData(pt);
				settingdb.updateExpired(expired);
			}
			
			}catch(Exception e)
			{
				// Storage errors are ignored; the stop is still scheduled below.
			}
			finally
			{
				if (contenttasks.isEmpty()) {
					releaseWakeLock();
				}
				stopService();
			}
			
		}
	}

	/**
	 * Replaces any pending stop; the timer checks the list again when it fires, since a task may
	 * have started during the one-minute delay.
	 */
	private void stopService() {
		if (contenttasks.isEmpty()) {
			if(stopTimer != null) {
				stopTimer.cancel();
			}
				
			stopTimer = new Timer();
			stopTimer.schedule(new TimerTask()
			{
				@Override
				public void run() {
					if (contenttasks.isEmpty())
					{
						PushProcessService.this.stopSelf();
					}
				}
			}, STOP_DELAY);
		}
	}

	private void dispatchMessage(final Intent intent) {
		String message = intent.getStringExtra("message");
		if (message == null)
		{
			return;
		}
				
		Message msg = Message.parser(message);
		if (msg == null)
		{
			return;
		}
		if (Constants.WAKEUP.equals(msg.action)) {			
			if (TextUtils.isEmpty(msg.appid) || TextUtils.isEmpty(msg.servicetype)) {
				return;
			}
			Log.i(TAG, "send broadcast:"+msg.appid+"_"+msg.servicetype);
			// The broadcast action joins appid and servicetype with an underscore, so appid a and
			// servicetype b give the action a_b.
			Intent message_intent = new Intent(msg.appid + "_"+ msg.servicetype);
			if (!TextUtils.isEmpty(msg.body)) {
				message_intent.putExtra("body", msg.body);
			}
			sendBroadcast(message_intent);
		}
	}

	/**
	 * Broadcasts a register request carrying the device sid, this package name and the receiver
	 * class that ticket results should reach.
	 */
	private void registerPush()
	{
		Intent i = new Intent();
		i.setAction(Constants.REGISTER);
		i.putExtra("sid", Constants.DEVICE_SID);
		i.putExtra("package_name", getPackageName());
		i.putExtra("receiver_name", Constants.PUSHRECEIVER);
		sendBroadcast(i);
		Log.i(TAG, "private void registerPush()");
	}
	
	private void unregisterPush()
	{
		Intent i = new Intent();
		i.setAction(Constants.UNREGISTER);
		i.putExtra("sid", Constants.DEVICE_SID);
		i.putExtra("package_name", getPackageName());
		i.putExtra("receiver_name", Constants.PUSHRECEIVER);
		sendBroadcast(i);
		Log.i(TAG, "private void unregisterPush())");
	}
	
	private void updatePushTicket(Intent intent) 
	{  		
		String expired = intent.getStringExtra("expired");
		String pt = intent.getStringExtra("push_ticket");
				
		UpdatePTTask ta = new UpdatePTTask();
		contenttasks.add(ta);
		ta.execute(pt, expired);
	}
}
