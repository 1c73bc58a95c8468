/*
 * Schedules a single retry alarm that broadcasts the auto-sync start action, in one of two modes:
 * timer type 0 after the remote device was not online, type 1 after a failed sync, and -1 for no
 * timer. The singleton keeps the current type and repeat count and writes both to the TimerRecord
 * preferences whenever it arms, ends or resets a series, so a series resumes after the process
 * restarts. Each mode allows at most three alarms, and the fourth request ends the series. Callers
 * record a failure with setSyncFailed before scheduleSyncFailedTimer consumes it, and resetTimer
 * clears everything.
 */
package com.lenovo.ms.backup;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.lenovo.ms.backup.core.AppConstant;

public class SyncRestartAutoSyncTimerManager {
	private static SyncRestartAutoSyncTimerManager instance = null;

	/**
	 * Timer type of the current series: -1 none, 0 not-online, 1 sync failed. It is restored from
	 * preferences on first creation.
	 */
	public int lastTimerType = -1;
	/**
	 * Number of alarms already armed in the current series, from 0 to 3.
	 */
	public int repeatCount = 0;

	/**
	 * Set by callers when a sync fails. It is kept only in memory, is not saved, and is consumed
	 * by scheduleSyncFailedTimer.
	 */
	private boolean syncFailed = false;

	private SyncRestartAutoSyncTimerManager() {
	}

	public static synchronized SyncRestartAutoSyncTimerManager getInstance() {
		if (instance == null) {
			instance = new SyncRestartAutoSyncTimerManager();
			// Restored once, on first creation; later saves do not reload it.
			loadTimerRecord(instance);
		}
		return instance;
	}

	public static void saveTimerRecord(int timerType, int repeatCount) {
		Log.i("SyncRestartAutoSyncTimerManager", "set timer data type to "
				+ timerType + "; timer repeatcount is " + repeatCount);
		Log.i("SyncRestartAutoSyncTimerManager",
				"1 is RESTART_TIMER_TYPE_FOR_SYNC_FAILED; 0 is RESTART_TIMER_TYPE_FOR_NOT_ONLINE_DEVICE");
		SharedPreferences timerSp = AppConstant.getApplicationContext()
				.getSharedPreferences("TimerRecord", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = timerSp.edit();
		edit.putInt("timerRepeatCount", repeatCount);
		edit.putInt("curRestartTimerType", timerType);
		edit.commit();
	}

	public static void loadTimerRecord(
			SyncRestartAutoSyncTimerManager timerManager) {
		SharedPreferences timerSp = AppConstant.getApplicationContext()
				.getSharedPreferences("TimerRecord", Context.MODE_PRIVATE);
		timerManager.repeatCount = timerSp.getInt("timerRepeatCount", 0);
		timerManager.lastTimerType = timerSp.getInt("curRestartTimerType", -1);
	}

	private void clearSyncFailed() {
		syncFailed = false;
	}

	public void setSyncFailed(boolean isSyncFailed) {
		syncFailed = isSyncFailed;
	}

	public void scheduleNotOnlineTimer() {
		// A sync-failed series takes precedence, so a not-online request never replaces it.
		if (this.lastTimerType == 1) {
			return;
		}
		if (this.lastTimerType == -1) {
			this.lastTimerType = 0;
			this.repeatCount = 0;
		}
		this.repeatCount++;
		// The delay grows with the count: count 1 waits 10 minutes, 2 waits 20 and 3 waits 30. The
		// fourth call lands here, resets to -1 and 0, and arms no new alarm.
		if (this.repeatCount > 3) {
			this.lastTimerType = -1;
			this.repeatCount = 0;
			saveTimerRecord(this.lastTimerType, this.repeatCount);
			return;
		}
		// Drops any pending alarm before arming the next one.
		cancelTimer();
		saveTimerRecord(this.lastTimerType, this.repeatCount);
		Log.i("SyncRestartAutoSyncTimerManager",
				"set not online device timer, repeat count is "
						+ this.repeatCount);
		AlarmManager am = (AlarmManager) AppConstant.getApplicationContext()
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(
				"com.lenovo.ms.backup.StartAutoSyncInSettingTime");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				AppConstant.getApplicationContext(), 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		am.set(AlarmManager.RTC, System.currentTimeMillis()
				+ this.repeatCount * 10 * 60 * 1000, pendingIntent);
	}

	public void scheduleSyncFailedTimer() {

		// Without a recorded failure, a not-online series is left alone and any other series is
		// reset in memory only, without saving or cancelling.
		if (!syncFailed) {
			if (this.lastTimerType == 0) {
				return;
			} else {
				this.lastTimerType = -1;
				this.repeatCount = 0;
			}
			return;
		} else {
			// The flag is consumed, so one failure arms at most one alarm. A not-online or empty
			// series becomes a fresh failure series starting at count 0.
			syncFailed = false;
			if (this.lastTimerType == 0 || this.lastTimerType == -1) {
				this.lastTimerType = 1;
				this.repeatCount = 0;
			}
		}
		this.repeatCount++;
		if (this.repeatCount > 3) {
			this.lastTimerType = -1;
			this.repeatCount = 0;
			saveTimerRecord(this.lastTimerType, this.repeatCount);
			return;
		}
		cancelTimer();
		saveTimerRecord(this.lastTimerType, this.repeatCount);
		Log.i("SyncRestartAutoSyncTimerManager",
				"set sync failed timer, repeat count is " + this.repeatCount);
		AlarmManager am = (AlarmManager) AppConstant.getApplicationContext()
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(
				"com.lenovo.ms.backup.StartAutoSyncInSettingTime");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				AppConstant.getApplicationContext(), 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		// Unlike the not-online timer, the delay is a fixed 10 minutes for each of the up to three
		// retries.
		am.set(AlarmManager.RTC,
				System.currentTimeMillis() + 10 * 60 * 1000, pendingIntent);
	}

	public void cancelTimer() {
		Log.i("SyncRestartAutoSyncTimerManager", "cancel timer");
		AlarmManager am = (AlarmManager) AppConstant.getApplicationContext()
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(
				"com.lenovo.ms.backup.StartAutoSyncInSettingTime");
		// Same action and request code 0 as the scheduled alarm, so AlarmManager.cancel matches it
		// by its Intent.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				AppConstant.getApplicationContext(), 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(pendingIntent);
	}

	public void resetTimer() {
		clearSyncFailed();
		this.lastTimerType = -1;
		this.repeatCount = 0;
		cancelTimer();
		saveTimerRecord(this.lastTimerType, this.repeatCount);
	}
}
