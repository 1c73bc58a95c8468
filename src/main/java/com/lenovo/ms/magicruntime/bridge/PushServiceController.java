/*
 * Starts or stops a push service by sending START or STOP action intents through
 * Context.startService, limited to the given package. release() clears both fields, after which
 * either call throws NullPointerException.
 */
package com.lenovo.ms.magicruntime.bridge;

import android.content.Context;
import android.content.Intent;

/**
 * @description: PushServiceController use to start or stop push service
 */
public class PushServiceController {

	private Context context = null;
	private String packageName = null;

	public PushServiceController(Context context, String packageName) {
		this.context = context;
		this.packageName = packageName;
	}

	public void release() {
		this.context = null;
		this.packageName = null;
	}

	public void startPushService() {
		Intent intent = new Intent("com.lenovo.ms.push.START");
		intent.setPackage(this.packageName);
		context.startService(intent);
	}

	public void stopPushService() {
		// The stop request also goes through startService as an intent the service handles, not
		// through stopService.
		Intent intent = new Intent("com.lenovo.ms.push.STOP");
		intent.setPackage(this.packageName);
		context.startService(intent);
	}

}
