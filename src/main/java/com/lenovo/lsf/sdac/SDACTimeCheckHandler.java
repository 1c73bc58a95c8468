/*
 * Acts as one link in a chain of Handler objects. When asked to handle a request, it marks the
 * registration state as timer-driven and schedules a wakeup broadcast of SDAC_ALARM_ACTION two
 * hours of elapsed time from now. It does not pass the request to its successor.
 */
package com.lenovo.lsf.sdac;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.lenovo.lsf.push.log.PushLog;

public class SDACTimeCheckHandler implements Handler {

	Handler successor = null;
	Context context;
	public static final String SDAC_ALARM_ACTION = "com.lenovo.lsf.sdac.ALARM";
	/**
	 * Two hours in milliseconds: 2 × 60 × 60 × 1000 = 7,200,000.
	 */
	public static final long TIME_ELAPSED = 2 * 60 * 60 * 1000;
	
	
	public SDACTimeCheckHandler(Context context) {
		this.context = context;
	}
	
	@Override
	public Handler getSuccessor() {
		return successor;
	}


	@Override
	public void handleRequest() {
		PushLog.log(context, PushLog.LEVEL.INFO, "sdac",
				"time is " + TIME_ELAPSED);
		SDACManager.sdacRegisterState = SDACManager.Constant.SDAC_TIMER;
		Intent intent = new Intent(SDAC_ALARM_ACTION);
		// Request code 0 with FLAG_UPDATE_CURRENT yields the same pending broadcast each time, so
		// a new call replaces the earlier alarm rather than adding another.
		PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarm = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + TIME_ELAPSED, pending);
	}
	
	
	@Override
	public void setSuccessor(Handler successor) {
		this.successor = successor;
	}
}
