/*
 * Hands out PushTicketImpl instances, each tagged with a number that names its own wake lock.
 * Numbers run 0 to 255. The 257th call reads 256, resets the counter to 1 and returns 1, and the
 * count continues from there.
 */
package com.lenovo.lsf.push.service;

import android.content.Context;

import com.lenovo.lsf.push.log.PushLog;
import com.lenovo.lsf.push.log.PushLog.LEVEL;

import java.util.concurrent.atomic.AtomicInteger;

public class PushTicketFactory {
	private static final int MAX_INSTANCE_NUMBER = 255;
	private static AtomicInteger instance_number;
	static{
		instance_number = new AtomicInteger(0);
	}
	/**
	 * Synchronized because the check-and-replace of instance_number is not atomic by itself.
	 */
	public static synchronized int getInstanceNumber(){
		int tmp = instance_number.getAndIncrement();
		if(tmp > MAX_INSTANCE_NUMBER){
			instance_number = new AtomicInteger(1);
			tmp = 1;
		}
		return tmp;
	}
	
	public static PushTicketImpl getPushTicketImpl(Context context){
		int instance_number = getInstanceNumber();
		PushLog.log(context, LEVEL.INFO,"PushTicketFactory.getPushTicketImpl", "new PushTicketImpl(PT_WAKE_LOCK-"+instance_number+") instance created !!!");
			return new PushTicketImpl(context, instance_number);
	}
}
