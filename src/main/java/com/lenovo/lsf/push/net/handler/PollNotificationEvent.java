/*
 * Netty upstream message event that PollHandler sends up the pipeline after a successful poll with
 * messages. It carries the parsed PushMessage list, set through setPushMsgs and read in this
 * package through getPushMsgs.
 */
package com.lenovo.lsf.push.net.handler;

import java.net.SocketAddress;
import java.util.ArrayList;

import org.jboss.netty.channel.UpstreamMessageEvent;
import org.jboss.netty.channel.Channel;

/**
 * 推送Poll事件
 */
class PollNotificationEvent extends UpstreamMessageEvent {

	private ArrayList<PushMessage> pushMsgs;

	public PollNotificationEvent(Channel channel, Object message,SocketAddress address) {
		super(channel, message,address);
	}

	ArrayList<PushMessage> getPushMsgs() {
		return pushMsgs;
	}

	public void setPushMsgs(ArrayList<PushMessage> pushMsgs) {
		this.pushMsgs = pushMsgs;
	}

}
