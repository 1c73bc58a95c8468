package com.lenovo.lsf.push.service;

import android.content.Context;

public class PushMessageFactory {

	public static IPushMessage getPushMessagePollImpl(Context context) {
		return new PushMessagePollImpl(context);
	}

}
