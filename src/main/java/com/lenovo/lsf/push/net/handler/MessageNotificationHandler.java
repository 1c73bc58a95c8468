/*
 * Turns batches of push messages from a poll event into deliveries on the device. Each message
 * whose sid is "rsys100" is a system notification: its Base64 body is decoded to XML and parsed
 * into SysMessage records. Each record becomes either a status-bar notification whose tap goes
 * through SysMessageIntentService, or an intent started at once. Any other sid is sent as an
 * ordered broadcast to the app registered for that sid in PushDAOImpl. The requstCode counter is
 * shared by all notifications from this handler and gives each its own id and PendingIntent
 * request code.
 */
package com.lenovo.lsf.push.net.handler;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.lenovo.lsf.push.dao.PushDAOImpl;
import com.lenovo.lsf.push.log.PushLog;
import com.lenovo.lsf.push.service.AppInstallService;
import com.lenovo.lsf.push.service.PushIntentAware;
import com.lenovo.lsf.push.service.SysMessageIntentService;
import com.lenovo.lsf.push.stat.DeviceDataImpl;
import com.lenovo.lsf.push.stat.FeedBackDataImpl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MessageNotificationHandler extends SimpleChannelUpstreamHandler {

	private Context context;
	/**
	 * Source of notification ids and PendingIntent request codes; it is read only through
	 * getRequestCode.
	 */
	private AtomicInteger requstCode = new AtomicInteger(0);
	/**
	 * Highest code handed out before the counter starts again from zero.
	 */
	private final int MAX_TIMER = 256;
	public MessageNotificationHandler(Context context) {
		this.context = context;
	}
	
	/**
	 * Messages are handled in list order, and the list is emptied afterwards, so the caller's list
	 * is empty when this returns normally.
	 */
	private void dispatchMessages(ArrayList<PushMessage> pushMsgs){
		for (PushMessage pushMessage : pushMsgs) {			
			if (pushMessage.sid.equals("rsys100")) {
				showSystemNotification(pushMessage);
			}else{
				notifyPushApp(pushMessage);
			}			
		}
		pushMsgs.clear();
	}

	/**
	 * A sid with no registration in PushDAOImpl is dropped without a log. The broadcast uses the
	 * sid as its action and the registered package as a category, and only receivers holding the
	 * named permission get it, one after another because it is ordered.
	 */
	private void notifyPushApp(PushMessage pushMessage) {
		PushDAOImpl pushDaoImpl = new PushDAOImpl(context);
		if (pushDaoImpl.isExist(pushMessage.sid)) {
			String category = pushDaoImpl.getPackageBySID(pushMessage.sid);
			String receiver = pushDaoImpl.getReceiverBySID(pushMessage.sid);
			PushLog.log(context, PushLog.LEVEL.INFO,"PTNotificationHandler.sendSuccessNotificationWithReceiver","receiver:"+pushMessage.sid);
			PushLog.log(context, PushLog.LEVEL.INFO,"PTNotificationHandler.sendSuccessNotificationWithReceiver","category:"+category);
			PushLog.log(context, PushLog.LEVEL.INFO,"PTNotificationHandler.sendSuccessNotificationWithReceiver","com.lenovo.lsf.device.permission.MESSAGE");
			Intent notifyMsgIntent = new Intent(pushMessage.sid);
			notifyMsgIntent.putExtra("body", pushMessage.body);
			notifyMsgIntent.addCategory(category);
			context.sendOrderedBroadcast(notifyMsgIntent, "com.lenovo.lsf.device.permission.MESSAGE");
			PushLog.log(context, PushLog.LEVEL.INFO,"notifyPushApp","sid:"+pushMessage.sid+", body:"+pushMessage.body);
		}
	}

	/**
	 * Reads each SysMessage element and the child elements below it; tag names match
	 * case-sensitively and unknown tags are skipped. Child values go into the most recent
	 * SysMessage, so they must follow a SysMessage start tag. A child whose text can't be read
	 * leaves that field unset, and a parse error stops reading and returns what was gathered.
	 */
	private ArrayList<SysMessage> parseNotificationBodyNode(String sysMessageBody) {
		ByteArrayInputStream inputStream = null;
		try {
			inputStream = new ByteArrayInputStream(sysMessageBody.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ArrayList<SysMessage> lists = new ArrayList<SysMessage>();
		SysMessage sysMessage = null;
		XmlPullParser xmlPullParser = null;
		int eventCode = 0;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(inputStream, "UTF-8");
			eventCode = xmlPullParser.getEventType();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		while (eventCode != XmlPullParser.END_DOCUMENT) {
			switch (eventCode) {
			case XmlPullParser.START_TAG:
				String name = xmlPullParser.getName();
				if (name.equals("SysMessage")) {
					sysMessage = new SysMessage();
					lists.add(sysMessage);
				} else if (name.equals("MessageFBID")) {
					try {
						sysMessage.messageFBID = xmlPullParser.nextText().trim();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else if (name.equals("NotifTitle")) {
					try {
						sysMessage.notifTitle = xmlPullParser.nextText();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else if (name.equals("NotifContent")) {
					try {
						sysMessage.notifContent = xmlPullParser.nextText();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else if (name.equals("NotifFlag")) {
					try {
						sysMessage.notifFlag = xmlPullParser.nextText().trim();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else if (name.equals("NotifVisib")) {
					try {
						// Boolean.valueOf gives true only for "true" in any letter case; any other
						// text, such as "1" or "yes", gives false and so makes the record start
						// its intent directly instead of showing a notification.
						sysMessage.notifVisib = Boolean.valueOf(xmlPullParser.nextText().trim());
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else if (name.equals("EveType")) {
					try {
						sysMessage.eveType = xmlPullParser.nextText().trim();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else if (name.equals("IntentURI")) {
					try {
						sysMessage.intentUri = xmlPullParser.nextText().trim();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			}
			try {
				eventCode = xmlPullParser.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				// a broken document ends here; what was read so far is kept
				eventCode = XmlPullParser.END_DOCUMENT;
			} catch (IOException e) {
				e.printStackTrace();
				eventCode = XmlPullParser.END_DOCUMENT;
			}
		}
		return lists;
	}

	// 收到系统通知后，用NotifTitle和NotifContent填充通知栏，点击后根据EveType启动IntentURI中的Intent；
	// 如果EveType或IntentURI为空，则跳过该条消息
	private void showSystemNotification(PushMessage pushMessage) {
				
		String sysMessageBody = null;
		
        try {
        	// Base64.DEFAULT accepts line breaks in the body; invalid Base64 throws
        	// IllegalArgumentException, which is not caught here and ends in the catch of
        	// messageReceived.
        	sysMessageBody = new String(Base64.decode(pushMessage.body, Base64.DEFAULT), "UTF-8");
        	PushLog.log(context, PushLog.LEVEL.INFO,"MessageNotificationHandler.showSystemNotification","Body Base64 Decode:"+sysMessageBody);
        } catch (UnsupportedEncodingException e) {
        	PushLog.log(context, PushLog.LEVEL.ERROR,"MessageNotificationHandler.showSystemNotification","Body Base64 Decode Error:"+e.getMessage());
        }   
		
		ArrayList<SysMessage> lists = null;
		// An empty or undecodable body yields no list, so nothing is shown for this message.
		if (sysMessageBody != null && !sysMessageBody.equals("")) {
			
			lists = parseNotificationBodyNode(sysMessageBody);
		}
		if (null != lists && lists.size() > 0) {
			for (int i = 0; i < lists.size(); i++) {
				
				SysMessage sysMessage = lists.get(i);
				
				String messageFBID = sysMessage.messageFBID; //系统通知下发给用户的回执标识
                String  notifTitle = sysMessage.notifTitle; //通知栏上面显示的短答标题
                String notifContent = sysMessage.notifContent; //通知栏上面显示的短答内容
                String notifFlag = sysMessage.notifFlag; //必须从FLAG_AUTO_CANCEL或FLAG_INSISTENT中取值
                boolean  notifVisib = sysMessage.notifVisib; //指定该通知可不可以显示 如果是true 即可以显示的话，通知栏有通知显示，没有点击其它App动作，否则不显示
                String  eveType = sysMessage.eveType; //Activity, Service, Broadcast三种可选的值。必须指定三种类型中的哪一个 用来控制如何启动IntentURI中指定的Intent
                String  intentUri = sysMessage.intentUri; //使用toURI方式传递另外一个Intent的各个属性。如果某App需要启动另外的App并转入特定页面。
                Intent intent = null;
                try {
					// A URI that fails to parse leaves intent null, and the record is skipped at
					// the check below.
					intent = Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}               
                
				// The icon is looked up by name among the host package's drawables, so the
				// embedding app must ship a drawable called push_sys_notify or the lookup returns
				// 0; the content text also serves as the ticker.
				Notification sysNotification = new Notification(
						context.getResources().getIdentifier("push_sys_notify", "drawable", context.getPackageName()), notifContent,
						System.currentTimeMillis());
              
				NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// The code is taken before the skip check, so a skipped record still uses one up.
				int random = getRequestCode(); 
				
				if (eveType == null || intent == null ) {
					
		             continue;
		        }

				String intentAction = intent.getAction();
				
				//add mesagefbid to intent.
				intent.putExtra("messagefbid", messageFBID);
				
				
				//让AppInstallService 处理intent 带下参数下去
				if(intentAction!= null && intentAction.startsWith("com.lenovo.lsf.intent")){
					
					// Actions in the com.lenovo.lsf.intent namespace are wrapped by
					// AppInstallService.getIntent and then by PushIntentAware, and the wrapped
					// intent replaces the original for the rest of the loop; intentAction still
					// holds the original action.
					Intent installIntent = AppInstallService.getIntent(context, intent);
					
					intent = PushIntentAware.awareIntent(context, installIntent);
				}
				
				// 替换URI中的设备信息占位符
				if(intentAction!= null && "android.intent.action.VIEW".equalsIgnoreCase(intentAction)){
					Uri data = intent.getData();
					
					if(data!=null){
						String dataStr = data.toString();
						
						// Each placeholder in the data string is replaced everywhere it occurs by
						// the matching device value, matched case-sensitively; "#OSName#" always
						// becomes "android", so a data string ending "os=#OSName#" ends
						// "os=android".
						dataStr = dataStr.replace("#DEVMOD#", DeviceDataImpl.getInstance().getDeviceModel(context))
							.replace("#OSVer#", DeviceDataImpl.getInstance().getOSVersion())
							.replace("#CustVer#", DeviceDataImpl.getInstance().getCustomVersion())
							.replace("#OSName#", "android")
							.replace("#VerName#", DeviceDataImpl.getInstance().getVerName(context))
							.replace("#VerCode#", DeviceDataImpl.getInstance().getVerCode(context))
							.replace("#PkgName#", DeviceDataImpl.getInstance().getPackageName(context))
							.replace("#MAC#", DeviceDataImpl.getInstance().getMAC(context))
							.replace("#SN#", DeviceDataImpl.getInstance().getSN())
							.replace("#DevStand#", DeviceDataImpl.getInstance().getPhoneType(context, 0))
							.replace("#IMEI#", DeviceDataImpl.getInstance().getIMEI(context, 0));
						data = Uri.parse(dataStr);
						intent.setData(data);
					}									
				}						

				// A tap does not start the target directly: it starts SysMessageIntentService, and
				// the target intent travels as the intenturi extra together with eventtype and
				// messagefbid.
				Intent intent2 = SysMessageIntentService.newIntent(context,
						"com.lenovo.leos.push.intent.SYS_NOTIFICATION");			
				Intent awareIntent2 = PushIntentAware.awareIntent(context,intent2);
				
				awareIntent2.putExtra("intenturi", intent.toUri(Intent.URI_INTENT_SCHEME));
				awareIntent2.putExtra("eventtype", eveType);
				awareIntent2.putExtra("messagefbid", messageFBID);
				
				// FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent; the
				// distinct request code keeps records from sharing one, so each notification opens
				// its own target.
				PendingIntent contentIntent = PendingIntent.getService(context, random,awareIntent2, PendingIntent.FLAG_UPDATE_CURRENT);
		
				// Any other notifFlag adds no flag. FLAG_INSISTENT in the message is applied as
				// FLAG_NO_CLEAR, so the user can't sweep the notification away with clear all.
				if (notifFlag.equals("FLAG_AUTO_CANCEL")) {
					sysNotification.flags |= Notification.FLAG_AUTO_CANCEL;
				} else if (notifFlag.equals("FLAG_INSISTENT")) {
					sysNotification.flags |= Notification.FLAG_NO_CLEAR;
				}
				// DEFAULT_ALL adds the default sound, vibration and lights to every notification
				// built here.
				sysNotification.defaults = Notification.DEFAULT_ALL;
				sysNotification.setLatestEventInfo(context, notifTitle, notifContent, contentIntent);
				
				// A visible record reports its display only when it has a non-empty feedback id; a
				// hidden one always reports, then starts the intent itself according to eveType,
				// and any other eveType value starts nothing.
				if (notifVisib) {
					
					//显示通知栏
					notificationManager.notify(random, sysNotification);
					
					//显示时反馈
					if(messageFBID!=null&&!messageFBID.equals("")){
						
						FeedBackDataImpl.getInstance(context).displayMessages(messageFBID);
						
					}				
					
					
				} else {
					FeedBackDataImpl.getInstance(context).displayMessages(messageFBID);		
					
					if ("Activity".equals(eveType)) {
						context.startActivity(intent);
					} else if ("Service".equals(eveType)) {
						context.startService(intent);
					} else if ("Broadcast".equals(eveType)) {
						context.sendBroadcast(intent);
					}
				}
			}
		}
	}
	
	/**
	 * Codes run 0 to 256; the call that draws 257 replaces the counter with a new one at zero and
	 * returns 0, and the next call also returns 0 because the new counter has not advanced yet, so
	 * after 256 the next three calls give 0, 0, 1.
	 */
	public int getRequestCode(){
		int code = requstCode.getAndIncrement();
		if (code > MAX_TIMER){
			requstCode = new AtomicInteger(0);
			code = 0;
		}
		return code;
	}
	
	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e)
			throws Exception {
		try {
			// Only PollNotificationEvent carries messages; any other event is consumed here and
			// not sent further up.
			if(e instanceof PollNotificationEvent){
				dispatchMessages(((PollNotificationEvent)e).getPushMsgs());
			}		
		} catch (Exception ex) {
			PushLog.log(context, PushLog.LEVEL.INFO,"MessageNotificationHandler.messageReceived",ex.getMessage());	
		}		
	}
}
