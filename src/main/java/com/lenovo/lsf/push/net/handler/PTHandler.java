/*
 * Fetches push tickets over one HTTP exchange per connection. Once connected it writes a GET for
 * the ticket URI and releases the named wake lock when the write completes. On the reply it closes
 * the channel, parses a 200 body as XML into Ticket objects and passes them up in a
 * PTNotificationMessageEvent. A non-200 status sets the shared PushTicketImpl.needToUpdateST flag
 * instead, and idle timeouts and exceptions close the channel and release the lock. The lock name
 * joins a fixed prefix with instance_number, so the lock released is the one named for this
 * instance.
 */
package com.lenovo.lsf.push.net.handler;

import android.content.Context;

import com.lenovo.lsf.push.log.PushLog;
import com.lenovo.lsf.push.service.PushTicketImpl;
import com.lenovo.lsf.push.util.PushWakeLock;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.WriteCompletionEvent;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpMethod;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.timeout.IdleStateAwareChannelUpstreamHandler;
import org.jboss.netty.handler.timeout.IdleStateEvent;
import org.jboss.netty.handler.codec.http.DefaultHttpRequest;
import org.jboss.netty.util.CharsetUtil;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PTHandler extends IdleStateAwareChannelUpstreamHandler{
	private PushTicketImpl pushTicketImpl;
	/**
	 * Suffix of the wake lock name "PT_WAKE_LOCK-" + instance_number; a value of 3 gives
	 * "PT_WAKE_LOCK-3".
	 */
	private int instance_number;
	private Context context;

	public PTHandler(Context context,int instance_number, PushTicketImpl pushTicketImpl) {
		this.context = context;
		this.instance_number = instance_number;
		this.pushTicketImpl = pushTicketImpl;
	}

	/**
	 * Closes the channel and blocks the calling thread until the close has finished.
	 */
	public void cancelRequest(ChannelHandlerContext ctx) {
		Channel session = ctx.getChannel();
		session.close();
		session.getCloseFuture().awaitUninterruptibly();
	}

	@Override
	public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) {
		// The request goes out as soon as the connection is up, with no other handshake.
		HttpRequest request = getHttpRequest();
		ctx.getChannel().write(request);
	}

	/**
	 * Runs when Netty's idle-state handling reports no traffic for the configured time; the
	 * channel is then closed without waiting any longer for a reply.
	 */
	@Override
	public void channelIdle(ChannelHandlerContext ctx, IdleStateEvent e) throws Exception {
		PushLog.log(context, PushLog.LEVEL.INFO,"PTHandler.channelIdle","IdleStateEvent:"+e.getState().name());
		
		PushWakeLock.release(context,"PT_WAKE_LOCK-"+instance_number);
		cancelRequest(ctx);
		
		PushWakeLock.release(context,"PT_WAKE_LOCK-"+instance_number);
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {
		PushLog.log(context, PushLog.LEVEL.INFO,"PTHandler.exceptionCaught","Exception:"+e.getCause().getMessage());		
		PushWakeLock.release(context,"PT_WAKE_LOCK-"+instance_number);
		e.getCause().printStackTrace();
		cancelRequest(ctx);
	}
	
	public HttpRequest getHttpRequest(){
		// HTTP/1.0 with Connection: close asks the server to end the connection after one
		// response, which matches closing the channel on the first reply.
		HttpRequest request = new DefaultHttpRequest(HttpVersion.HTTP_1_0, HttpMethod.GET,pushTicketImpl.getPtURI());
		request.headers().set("Host", pushTicketImpl.getPtHost());
		request.headers().set("Connection", "close");
		return request;
	}

	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e)
			throws Exception {
		// The channel is closed before the body is read; the message is already in memory, so
		// parsing still works, and upstream handlers get the event after the close.
		cancelRequest(ctx);

		if (e.getMessage() instanceof HttpResponse) {
			HttpResponse response = (HttpResponse) e.getMessage();

				// Only status 200 is parsed; any other code sends no event upstream and only sets
				// needToUpdateST.
				if(response.getStatus().getCode() == 200){
					String xmlDocument = response.getContent().toString(CharsetUtil.UTF_8);
					ArrayList<Ticket> pushTickets = null;
					if(xmlDocument!=null){
						pushTickets = parseTickets(xmlDocument);
						
						PTNotificationMessageEvent ptn = new PTNotificationMessageEvent(ctx.getChannel(),e.getMessage(),
								ctx.getChannel().getRemoteAddress());
						ptn.setTickets(pushTickets);
						ctx.sendUpstream(ptn);
					}		
				}else{
					PushLog.log(context, PushLog.LEVEL.INFO,"PTHandler.messageReceived","response error code:"+response.getStatus().getCode() + " try to update st .");
					PushTicketImpl.needToUpdateST = true;
				}
		}
	}
		
	
	
	/**
	 * Each Ticket start tag, in any letter case, opens a new Ticket, and SID, Expired, Value and
	 * Error tags write into the most recent one, so they must come after a Ticket tag. A malformed
	 * document stops parsing and returns the tickets read so far.
	 */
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
					// The value is reset before reading, so a failed nextText stores null rather
					// than the previous ticket's SID.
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
	
	/**
	 * The wake lock is released once the request has been written, without waiting for the reply;
	 * the idle and exception paths release it as well.
	 */
	@Override
	public void writeComplete(ChannelHandlerContext ctx, WriteCompletionEvent e) throws Exception {
		PushLog.log(context, PushLog.LEVEL.INFO,"PTHandler.writeComplete","write pt request complete begin to release wake lock!!!");
		
		PushWakeLock.release(context,"PT_WAKE_LOCK-"+instance_number);
		
	}
}
