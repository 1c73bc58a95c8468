package com.lenovo.lsf.push.net.handler;

import android.content.Context;

import com.lenovo.lsf.push.log.PushLog;
import com.lenovo.lsf.push.service.PushTicketImpl;
import com.lenovo.lsf.push.util.PushWakeLock;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.a.a.a.i;
import org.a.a.a.n;
import org.a.a.a.o;
import org.a.a.a.r;
import org.a.a.a.w;
import org.a.a.a.y;
import org.a.a.d.a.a.d;
import org.a.a.d.a.a.s;
import org.a.a.d.a.a.u;
import org.a.a.d.a.a.v;
import org.a.a.d.b.c;
import org.a.a.d.b.e;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PTHandler extends c{
	private PushTicketImpl pushTicketImpl;
	private int instance_number;
	private Context context;

	public PTHandler(Context context,int instance_number, PushTicketImpl pushTicketImpl) {
		this.context = context;
		this.instance_number = instance_number;
		this.pushTicketImpl = pushTicketImpl;
	}

	public void cancelRequest(w ctx) {
		o session = ctx.a();
		session.i();
		session.j().e();
	}

	@Override
	public void channelConnected(w ctx, r e) {
		s request = getHttpRequest();
		ctx.a().a(request);
	}

	@Override
	public void channelIdle(w ctx, e e) throws Exception {
		PushLog.log(context, PushLog.LEVEL.INFO,"PTHandler.channelIdle","IdleStateEvent:"+e.a().name());
		
		PushWakeLock.release(context,"PT_WAKE_LOCK-"+instance_number);
		cancelRequest(ctx);
		
		PushWakeLock.release(context,"PT_WAKE_LOCK-"+instance_number);
	}

	@Override
	public void exceptionCaught(w ctx, i e) throws Exception {
		PushLog.log(context, PushLog.LEVEL.INFO,"PTHandler.exceptionCaught","Exception:"+e.a().getMessage());		
		PushWakeLock.release(context,"PT_WAKE_LOCK-"+instance_number);
		e.a().printStackTrace();
		cancelRequest(ctx);
	}
	
	public s getHttpRequest(){
		s request = new org.a.a.d.a.a.r(v.b, u.b,pushTicketImpl.getPtURI());
		request.b("Host", pushTicketImpl.getPtHost());
		request.b("Connection", "close");
		return request;
	}

	@Override
	public void messageReceived(w ctx, n e)
			throws Exception {
		cancelRequest(ctx);

		if (e.getMessage() instanceof d) {
			d response = (d) e.getMessage();

				if(response.a().a() == 200){
					String xmlDocument = response.e().a(org.a.a.c.c.d);
					ArrayList<Ticket> pushTickets = null;
					if(xmlDocument!=null){
						pushTickets = parseTickets(xmlDocument);
						
						PTNotificationMessageEvent ptn = new PTNotificationMessageEvent(ctx.a(),e.getMessage(),
								ctx.a().p());
						ptn.setTickets(pushTickets);
						ctx.a(ptn);
					}		
				}else{
					PushLog.log(context, PushLog.LEVEL.INFO,"PTHandler.messageReceived","response error code:"+response.a().a() + " try to update st .");
					PushTicketImpl.needToUpdateST = true;
				}
		}
	}
		
	
	
	public ArrayList<Ticket> parseTickets(String xmlTickets) {
		StringReader stringReader = new StringReader(xmlTickets);
		
		ArrayList<Ticket> pushTickets = new ArrayList<Ticket>();
		Ticket pushTicket = null;
		XmlPullParser xmlPullParser = null;
		int eventCode = 0;
		try{
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance() ;  
	    factory.setNamespaceAware(true);
	    xmlPullParser = factory.newPullParser();  
	    xmlPullParser.setInput(stringReader);
	    eventCode = xmlPullParser.getEventType();
	    } catch (XmlPullParserException e) {
	       e.printStackTrace();
	    }
		String value = null; 
		String expired = null;
		String sid = null;
		String error = null;
		while (eventCode != XmlPullParser.END_DOCUMENT) {
			switch (eventCode) {
			case XmlPullParser.START_TAG:
				String startTagName = xmlPullParser.getName();
				if ( startTagName.equalsIgnoreCase("Ticket")){
					pushTicket = new Ticket();
					pushTickets.add(pushTicket);
				}
				if (startTagName.equalsIgnoreCase("SID")){
					sid = null;
					try {
						sid = xmlPullParser.nextText();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					pushTicket.sid = sid;
				}
				if (startTagName.equalsIgnoreCase("Expired")) {		
					expired = null;
					try {
						expired = xmlPullParser.nextText();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					pushTicket.expired = expired;
				}
				if (startTagName.equalsIgnoreCase("Value")){
					value = null;
					try {
						value = xmlPullParser.nextText();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					pushTicket.value = value;
				}
				if (startTagName.equalsIgnoreCase("Error")){
					error = null;
					try {
						error = xmlPullParser.nextText();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					pushTicket.error = error;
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
		return pushTickets;
	}
	
	@Override
	public void writeComplete(w ctx, y e) throws Exception {
		PushLog.log(context, PushLog.LEVEL.INFO,"PTHandler.writeComplete","write pt request complete begin to release wake lock!!!");
		
		PushWakeLock.release(context,"PT_WAKE_LOCK-"+instance_number);
		
	}
}
