package com.lenovo.ms.feedback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * onReceive performs no work, so receiving a broadcast has no effect.
 */
public class FeedBackNetChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
