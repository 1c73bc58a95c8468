package com.lenovo.lsf.push.service;

import android.content.Context;
import android.content.Intent;

/**
 * Marks an intent as sent by this package: the push services act only on intents whose
 * "packageName" extra is their own package, and the intent goes to this package's components.
 */
public class PushIntentAware {

	public static Intent awareIntent(Context context, Intent intent) {
		String packageName = context.getPackageName();
		intent.putExtra("packageName", packageName);
		if (intent.getComponent() == null) {
			intent.setPackage(packageName);
		}
		return intent;
	}

}
