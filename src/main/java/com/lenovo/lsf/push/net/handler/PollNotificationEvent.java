package com.lenovo.lsf.push.net.handler;

import java.net.SocketAddress;
import java.util.ArrayList;

import org.a.a.a.d;
import org.a.a.a.o;

/**
 * 推送Poll事件
 */
class PollNotificationEvent extends d {

	private ArrayList<PushMessage> pushMsgs;

	public PollNotificationEvent(o channel, Object message,SocketAddress address) {
		super(channel, message,address);
	}

	/**
	 * Null until setPushMsgs runs. PollHandler only sends this event with a non-empty list.
	 */
	ArrayList<PushMessage> getPushMsgs() {
		return pushMsgs;
	}

	public void setPushMsgs(ArrayList<PushMessage> pushMsgs) {
		this.pushMsgs = pushMsgs;
	}

}
