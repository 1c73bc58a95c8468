/*
 * Netty upstream message event carrying registration results as a Ticket list to
 * PTNotificationHandler, which reads them through the package-private getTickets. The list and an
 * error string are filled in by setters after construction.
 */
package com.lenovo.lsf.push.net.handler;

import java.net.SocketAddress;
import java.util.ArrayList;

import org.jboss.netty.channel.UpstreamMessageEvent;
import org.jboss.netty.channel.Channel;

/**
 * 自定义通知事件
 */
class PTNotificationMessageEvent extends UpstreamMessageEvent {

	/**
	 * 错误名
	 */
	private String error_content;
	/**
	 * 注册结果
	 */
	private ArrayList<Ticket> tickets;

	public PTNotificationMessageEvent(Channel channel, Object message,SocketAddress address) {
		super(channel, message,address);
	}

	public String getErrorContent() {
		return error_content;
	}

	ArrayList<Ticket> getTickets() {
		return tickets;
	}
	
	public void setErrorConent(String errorContent){
		this.error_content = errorContent;
	}

	public void setTickets(ArrayList<Ticket> tickets) {
		this.tickets = tickets;
	}

}
