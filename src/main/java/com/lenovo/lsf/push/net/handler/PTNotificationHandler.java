/*
 * Netty upstream handler that turns a PTNotificationMessageEvent carrying registration results
 * into ordered broadcasts to the app registered under each sid. messageReceived passes the event's
 * Ticket list to notifyPushApp, which looks up each sid's package and receiver through
 * PushDAOImpl. A ticket without an error is stored by savePT and then announced with a success
 * broadcast; a ticket with an error gets a fail broadcast. When the list is empty, every sid from
 * the comma-separated string given to the constructor is reported as failed with error UNKNOWN.
 * For registrations, each stored result is followed by a request to start or stop all services,
 * depending on whether the registry still has rows.
 */
package com.lenovo.lsf.push.net.handler;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.lenovo.lsf.push.dao.PushDAOImpl;
import com.lenovo.lsf.push.log.PushLog;
import com.lenovo.lsf.push.log.PushLog.LEVEL;
import com.lenovo.lsf.push.service.PushIntentAware;
import com.lenovo.lsf.push.service.PushService;

import java.util.ArrayList;

import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.ChannelHandlerContext;

/**
 * 处理【普通应用】注册结果通知的handler
 */
public class PTNotificationHandler extends SimpleChannelUpstreamHandler {

	/**
	 * Used for every broadcast, log call and startService in this class; the context parameters of
	 * the private methods are only used for the DAO in savePT.
	 */
	private Context context;
	/**
	 * Comma-separated sids, used only when an event arrives with an empty Ticket list, so each sid
	 * still gets a fail broadcast; for example, "a,b" yields two broadcasts with error UNKNOWN.
	 */
	private String sids;
	/**
	 * When true, savePT follows each stored result with a START_ALL_SERVICE or STOP_ALL_SERVICE
	 * request.
	 */
	private boolean isRegistration;
	
	public PTNotificationHandler(Context context,String sids,boolean isRegistration) {
		super();
		this.context = context;
		this.sids = sids;
		this.isRegistration = isRegistration;
	}
	
	public static void clearUpdateAlarm(Context context){
	}
	
	/**
	 * 将注册结果发送给相应的业务KEY
	 * @param context Application context
	 * @param tickets 最新注册结果列表
	 */
	private void notifyPushApp(PTNotificationMessageEvent ptmEvent,Context context, ArrayList<Ticket> tickets) {
		PushDAOImpl dao = new PushDAOImpl(this.context);
		if (!tickets.isEmpty()) {
			for (Ticket ticket : tickets) {
				String packageName = dao.getPackageBySID(ticket.sid);
				String receiver = dao.getReceiverBySID(ticket.sid);
				// A ticket without an error is skipped when its sid, expired or value is null; a
				// ticket with an error is reported as failed even if those fields are null.
				if(ticket.error==null||ticket.error.equals(""))
				 if(ticket.sid==null||ticket.expired==null||ticket.value==null){
					 continue;
				 }
					// pt的保存
				if (ticket.error != null && !ticket.error.equals("")) {
					sendFailNotificationWithReceiver(context, ticket, packageName, receiver);
				}else{
					savePT(context, ticket, packageName, receiver,isRegistration);
					sendSuccessNotificationWithReceiver(context, ticket,packageName, receiver);
				}

			}
			// Empties the list held by the event once every ticket has been handled.
			tickets.clear();
		}else if(sids!=null){
				// Fallback when no results arrived: each sid gets a synthetic Ticket with error
				// UNKNOWN, so its app is still told the request failed.
				String sidArray [] = sids.split(",");
				if(sidArray!=null){
					for(int i=0;i<sidArray.length;i++){
						Ticket ticket = new Ticket();
						ticket.sid = sidArray[i];
						ticket.error = "UNKNOWN";
						sendFailNotificationWithReceiver(context, ticket, dao.getPackageBySID(ticket.sid), dao.getReceiverBySID(ticket.sid));
					}
				}
			}
	}

	/**
	 * Upserts the registry row keyed by sid (insert when isExist is false, otherwise update)
	 * before any service start or stop is decided, so the emptiness check below sees this result.
	 */
	private void savePT(Context context, Ticket ticket,
			String packageName, String receiver,boolean isRegistration) {
		//保存注册结果
		ContentValues values = new ContentValues();
		values.put("sid", ticket.sid);
		values.put("package", packageName);
		values.put("receiver", receiver);
		values.put("expired", ticket.expired);
		values.put("pt", ticket.value);
		PushDAOImpl dao = new PushDAOImpl(context);
		if (!dao.isExist(ticket.sid))
			dao.insert("registry", values);
		else
			dao.update("registry", values);
		
		//下发注册操作 ,根据注册，注销结果，启动或者停止连接
		if(isRegistration){
		// An empty registry means no app is left registered, so all services are stopped;
		// otherwise they are started.
		if(dao.isEmpty()){
			Intent intent = PushService.newIntent(this.context,
					"com.lenovo.lsf.intent.internal.STOP_ALL_SERVICE");
			// Internal intents go through PushIntentAware.awareIntent before startService, the
			// same wrapping PollHandler uses.
			Intent wrappedIntent = PushIntentAware
					.awareIntent(this.context, intent);
			this.context.startService(wrappedIntent);
		}else{
			Intent intent = PushService.newIntent(this.context,
					"com.lenovo.lsf.intent.internal.START_ALL_SERVICE");
			Intent wrappedIntent = PushIntentAware
					.awareIntent(this.context, intent);
			this.context.startService(wrappedIntent);
		}
		}
		
	}

	/**
	 * 注册、注销完成后广播接收结果
	 * @param context Application context
	 * @param ticket 注册结果
	 * @param packageName 包名
	 * @param receiver receiver
	 */
	private void sendFailNotificationWithReceiver(Context context, Ticket ticket, String packageName,
			String receiver) {
		PushLog.log(this.context, LEVEL.INFO, "PTNotificationHandler.sendSuccessNotificationWithReceiver","receiver:"+receiver);
		PushLog.log(this.context, LEVEL.INFO, "PTNotificationHandler.sendSuccessNotificationWithReceiver","category:"+packageName);
		PushLog.log(this.context, LEVEL.INFO, "PTNotificationHandler.sendSuccessNotificationWithReceiver","com.lenovo.lsf.device.permission.MESSAGE");
		// The receiver string becomes the intent action and the package name its category; the
		// ordered broadcast requires the permission named after the package with
		// ".permission.MESSAGE" appended.
		Intent intent = new Intent(receiver);
		intent.addCategory(packageName);
		intent.putExtra("result", "fail");
		intent.putExtra("error_code", ticket.error);
		this.context.sendOrderedBroadcast(intent, packageName+".permission.MESSAGE");
	}

	/**
	 * 业务方法
	 * 注册、注销完成后广播接收结果
	 * @param context Application context
	 * @param ticket 注册结果
	 * @param packageName 包名
	 * @param receiver receiver
	 */
	private void sendSuccessNotificationWithReceiver(Context context, Ticket ticket,
			String packageName, String receiver) {
		PushLog.log(this.context, LEVEL.INFO, "PTNotificationHandler.sendSuccessNotificationWithReceiver","receiver:"+receiver);
		PushLog.log(this.context, LEVEL.INFO, "PTNotificationHandler.sendSuccessNotificationWithReceiver","category:"+packageName);
		PushLog.log(this.context, LEVEL.INFO, "PTNotificationHandler.sendSuccessNotificationWithReceiver","com.lenovo.lsf.device.permission.MESSAGE");
		// The success result carries the expired and push_ticket extras, and unlike the fail path
		// it is sent under a fixed permission string rather than one derived from the package.
		Intent intent = new Intent(receiver);
		intent.addCategory(packageName);
		intent.putExtra("result", "success");
		intent.putExtra("expired", ticket.expired);
		intent.putExtra("push_ticket", ticket.value);
		this.context.sendOrderedBroadcast(intent, "com.lenovo.lsf.device.permission.MESSAGE");
	}

	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {
		// Other event types are neither handled nor forwarded upstream.
		if(e instanceof PTNotificationMessageEvent){
			PTNotificationMessageEvent ptme = (PTNotificationMessageEvent)e;
			ArrayList<Ticket> tickets = ptme.getTickets();
			notifyPushApp(ptme, context, tickets);
			}
	}
	
}
