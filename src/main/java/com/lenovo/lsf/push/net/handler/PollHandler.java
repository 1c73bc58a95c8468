/*
 * Netty handler that runs an HTTP long-poll loop: when the channel connects it posts a poll
 * request, and each 200 response is parsed as XML into PushMessage objects that are sent upstream
 * in a PollNotificationEvent. After a response, the loop either stops all services (in one-time
 * mode or with an empty registry) or immediately writes the next request on the same channel.
 * Non-200 responses, exceptions, idle events and unexpected closes all go through rePoll. rePoll
 * closes the channel, then either schedules a retry alarm or stops the service after too many
 * failures. The last RepID from the server is kept in shared preferences and sent back as the ack
 * parameter of the next request.
 */
package com.lenovo.lsf.push.net.handler;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;

import com.lenovo.lsf.push.dao.PushDAOImpl;
import com.lenovo.lsf.push.log.PushLog;
import com.lenovo.lsf.push.log.PushLog.LEVEL;
import com.lenovo.lsf.push.service.PushIntentAware;
import com.lenovo.lsf.push.service.PushMessagePollImpl;
import com.lenovo.lsf.push.service.PushService;
import com.lenovo.lsf.push.service.PushTicketImpl;
import com.lenovo.lsf.push.stat.StatisticsDataImpl;
import com.lenovo.lsf.push.util.PushWakeLock;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelStateEvent;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.WriteCompletionEvent;
import org.jboss.netty.handler.codec.http.HttpRequest;
import org.jboss.netty.handler.codec.http.HttpMethod;
import org.jboss.netty.handler.codec.http.HttpVersion;
import org.jboss.netty.handler.timeout.IdleStateAwareChannelUpstreamHandler;
import org.jboss.netty.handler.timeout.IdleStateEvent;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.handler.codec.http.DefaultHttpRequest;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.util.CharsetUtil;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 推送Poll handler
 */
public class PollHandler extends IdleStateAwareChannelUpstreamHandler {

	/**
	 * Shared preferences file and key that hold the last RepID text, read by getHttpRequest and
	 * written by parseMessage.
	 */
	private final String SP_NAME = "lsf_sp";
	private final String KEY_ACK = "ack";

	private PushMessagePollImpl pushMessagePollImpl;

	private Context context;

	/**
	 * One-shot latch: the first rePoll call flips it to ERROR_OCCURRED and later calls are only
	 * logged, so a close, an exception and an idle event arriving together cause one retry.
	 * Nothing in this class resets it.
	 */
	private final AtomicInteger errorOccurred = new AtomicInteger(
			ERROR_NOT_OCCURRED);

	private static final int ERROR_NOT_OCCURRED = 0;
	private static final int ERROR_OCCURRED = 1;

	public PollHandler(Context context, PushMessagePollImpl pushMessagePollImpl) {
		super();
		// The cast requires the given context to be a PushService; any other Context throws
		// ClassCastException here.
		this.context = (PushService) context;

		this.pushMessagePollImpl = pushMessagePollImpl;
	}

	@Override
	public void channelClosed(ChannelHandlerContext ctx, ChannelStateEvent e) {

		PushLog.log(context, LEVEL.INFO, "PollHandler.channelClosed",
				"Process ID:" + Process.myPid() + ",Thread ID:"
						+ Process.myTid());

		PushLog.log(context, LEVEL.INFO, "PollHandler.channelClosed",
				"channel closed !!!");

		// Only a close while polling is marked running triggers a retry; rePoll calls
		// setPollRunning(false) before it closes the channel, and its latch drops a second call in
		// any case.
		if (pushMessagePollImpl.isPollRunning()) {

			PushLog
					.log(
							context,
							LEVEL.INFO,
							"PollHandler.channelClosed",
							"unexpected channel closed, begin to repoll !!!");

			rePoll(ctx, false);

		}

	}

	@Override
	public void channelConnected(ChannelHandlerContext ctx, ChannelStateEvent e) {

		PushLog.log(context, LEVEL.INFO, "PollHandler.channelConnected",
				"Process ID:" + Process.myPid() + ",Thread ID:"
						+ Process.myTid());

		// The first request is written as soon as the connection is up; later ones are written
		// from messageReceived on the same channel.
		HttpRequest request = getHttpRequest();

		ctx.getChannel().write(request);

		PushLog.log(context, LEVEL.INFO, "PollHandler.channelConnected",
				"send poll request complete !!!");

	}

	@Override
	public void channelIdle(ChannelHandlerContext ctx, IdleStateEvent e) throws Exception {

		PushLog.log(context, LEVEL.INFO, "PollHandler.channelIdle",
				"Process ID:" + Process.myPid() + ",Thread ID:"
						+ Process.myTid());

		PushLog.log(context, LEVEL.INFO, "PollHandler.channelIdle",
				"IdleStateEvent:" + e.getState().name());

		// An idle timeout first asks the tuning manager to decrease the poll keep-alive interval,
		// then restarts the poll without counting a failure (isError false).
		pushMessagePollImpl.getTunningManager().decreasePollKeepAliveInterval(
				context, ctx);

		rePoll(ctx, false);
	}

	@Override
	public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) throws Exception {

		PushLog.log(context, LEVEL.INFO, "PollHandler.exceptionCaught",
				"Process ID:" + Process.myPid() + ",Thread ID:"
						+ Process.myTid());

		PushLog.log(context, LEVEL.INFO, "PollHandler.exceptionCaught",
				"Exception:" + e.getCause().getMessage());

		e.getCause().printStackTrace();

		PushWakeLock.release(context, "POLL_WAKE_LOCK");

		// Exceptions count as failures (isError true), which raises the fail count toward the stop
		// limit in rePoll.
		rePoll(ctx, true);

	}

	public HttpRequest getHttpRequest() {

		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);

		// The default is "0" when nothing has been saved; the "R1:0" fallback applies only when a
		// stored value is empty.
		String ack = sp.getString(KEY_ACK, "0");

		if (ack == null || "".equals(ack)) {

			ack = "R1:0";

		}

		String httpURL = pushMessagePollImpl.getPollURI();

		httpURL = httpURL + "&ack=" + ack;

		// Until a poll has succeeded (dayPollCount 0), the request asks for a single poll with min
		// 0 and max 5; after that min is 60 and max is the tuned keep-alive. For example, with a
		// keep-alive of 300 the URL ends in "&min=60&max=300".
		if (pushMessagePollImpl.getDayPollCount() == 0) {

			httpURL += "&min=0" + "&max="
					+ 5 + "&singlepoll=true";

		} else {

			httpURL += "&min=" + 60 + "&max="
					+ pushMessagePollImpl.getTunningManager().getPollKeepAlive();

		}

		PushLog.log(context, LEVEL.INFO,
				"PushMessagePollImpl.getHttpRequest", "url is:" + httpURL);

		// HTTP/1.0 POST with an explicit keep-alive header, so the same channel can carry the next
		// poll written from messageReceived.
		HttpRequest httpRequest = new DefaultHttpRequest(HttpVersion.HTTP_1_0,
				HttpMethod.POST, httpURL);

		httpRequest.headers().set("Host", pushMessagePollImpl.getPollHost());
		httpRequest.headers().set("Connection", "keep-alive");

		String body = StatisticsDataImpl.getInstance().getStatDataXML(context);

		PushLog.log(context, LEVEL.INFO,
				"PushMessagePollImpl.getHttpRequest", "body:" + body);

		// Content-Length is taken from the same byte array that fills the buffer, so the header
		// matches the bytes actually sent.
		byte[] bytesBody = body.getBytes();

		ChannelBuffer buffer = ChannelBuffers.dynamicBuffer(bytesBody.length);

		buffer.writeBytes(bytesBody);

		httpRequest.setContent(buffer);

		PushLog.log(context, LEVEL.INFO,
				"PushMessagePollImpl.getHttpRequest", "buffer size:"
						+ bytesBody.length + "buffer:" + buffer);

		httpRequest.headers().set("Content-Type", "application/x-www-form-urlencoded");
		httpRequest.headers().set("Content-Length", bytesBody.length);

		return httpRequest;

	}

	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) throws Exception {

		PushLog.log(context, LEVEL.INFO, "PollHandler.messageReceived",
				"Process ID:" + Process.myPid() + ",Thread ID:"
						+ Process.myTid());

		if (e.getMessage() instanceof HttpResponse) {

			HttpResponse response = (HttpResponse) (e.getMessage());

			if (response.getStatus().getCode() != 200) {

				// A 401 also sets PushTicketImpl.needToUpdateST before the failure retry.
				if (response.getStatus().getCode() == 401)
					PushTicketImpl.needToUpdateST = true;

				rePoll(ctx, true);

			} else {

				// A 200 resets the fail count, so the limit in rePoll applies only to consecutive
				// failures. It also increments dayPollCount, which moves getHttpRequest off the
				// single-poll parameters.
				pushMessagePollImpl.resetFailCount();

				pushMessagePollImpl.setDayPollCount(pushMessagePollImpl
						.getDayPollCount() + 1);

				// may only one msg ,too
				final ArrayList<PushMessage> nodes = parseMessage(response
						.getContent().toString(CharsetUtil.UTF_8));

				// HttpStat
				StatisticsDataImpl.getInstance().postDevice(context);

				// Messages go upstream to the next handler; an empty reply instead lets the tuning
				// manager lengthen the keep-alive interval.
				if (!nodes.isEmpty()) {

					PollNotificationEvent msg = new PollNotificationEvent(ctx
							.getChannel(), response, ctx.getChannel().getRemoteAddress());

					msg.setPushMsgs(nodes);

					ctx.sendUpstream(msg);

					// increase poll keep alive interval
				} else {

					pushMessagePollImpl.getTunningManager()
							.increasePollKeepAliveInterval(context, ctx,
									pushMessagePollImpl.getTimerFactory());

				}

				// 是否单次poll
				PushDAOImpl dao = new PushDAOImpl(context);

				boolean registryEmpty = dao.isEmpty();

				// All services stop in one-time mode or when no app is registered; otherwise the
				// next request is written right away after taking the poll wake lock, which
				// writeComplete releases.
				if (pushMessagePollImpl.isOneTime() || registryEmpty) {

					if (pushMessagePollImpl.isOneTime()) {

						PushLog
								.log(
										context,
										LEVEL.INFO,
										"PollHandler.messageReceived",
										"onetime mode, begin to close channel !!!");
					}

					if (registryEmpty) {

						PushLog
								.log(
										context,
										LEVEL.INFO,
										"PollHandler.messageReceived",
										"registration is null,day one poll mode, begin to close channel !!!");
					}

          Intent intent = PushService.newIntent(context,
            "com.lenovo.lsf.intent.internal.STOP_ALL_SERVICE");

					Intent wrappedIntent = PushIntentAware.awareIntent(context,
							intent);
          context.startService(wrappedIntent);

				} else {

					PushLog.log(context, LEVEL.INFO,
							"PollHandler.messageReceived",
							"continue mode, begin to repoll !!!");

					PushWakeLock.acquire(context,
							"POLL_WAKE_LOCK", 30);

					HttpRequest request = getHttpRequest();

					ctx.getChannel().write(request);

				}

			}

		}

	}

	/**
	 * Pull-parses the response: each Message start tag opens a new PushMessage appended to the
	 * result, and the SID and Body tags that follow fill that message. RepID text is saved as the
	 * next ack as soon as it is read, and unknown tags are ignored. For example,
	 * <RepID>x</RepID><Message><SID>a</SID><Body>b</Body></Message> gives one message (sid a, body
	 * b) and stores x.
	 */
	public ArrayList<PushMessage> parseMessage(String body) {

		ByteArrayInputStream baip = null;
		try {
			baip = new ByteArrayInputStream(body.getBytes("UTF-8"));

		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
			// Returns null instead of a list only if the UTF-8 encoding is unavailable.
			return null;
		}
		ArrayList<PushMessage> result = new ArrayList<PushMessage>();
		XmlPullParser xmlPullParser = null;
		int type = 0;
		try {
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory
					.newInstance();
			pullParserFactory.setNamespaceAware(true);
			xmlPullParser = pullParserFactory.newPullParser();
			xmlPullParser.setInput(baip, "UTF-8");
			type = xmlPullParser.getEventType();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}

		PushMessage msg = null;
		// SID and Body are null when reading them fails
		String sidText = null;
		String bodyText = null;
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				String tag = xmlPullParser.getName();
				if (tag.equals("RepID")) {
					String ackText = null;
					try {
						ackText = xmlPullParser.nextText();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					PushLog.log(context, LEVEL.INFO,
							"PollHandler.parseMessage", "new_ack:" + ackText);
					// A failed read leaves ackText null, so the stored ack stays unchanged.
					if (ackText != null)
						context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(
								KEY_ACK, ackText).commit();
				} else if (tag.equals("Message")) {
					msg = new PushMessage();
					result.add(msg);
				} else if (tag.equals("SID")) {
					sidText = null;
					try {
						sidText = xmlPullParser.nextText();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					msg.sid = sidText;
				} else if (tag.equals("Body")) {
					bodyText = null;
					try {
						bodyText = xmlPullParser.nextText();
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					msg.body = bodyText;
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			}
			try {
				type = xmlPullParser.next();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				// a broken document ends here; what was read so far is kept
				type = XmlPullParser.END_DOCUMENT;
			} catch (IOException e) {
				e.printStackTrace();
				type = XmlPullParser.END_DOCUMENT;
			}
		}
		return result;
	}

	/**
	 * Ends the current poll. The first call on this handler counts a failure when isError is true,
	 * cancels the alarm timer, marks polling stopped and closes the channel. It then either sets a
	 * retry alarm from the fail count or stops all services; synchronized plus the latch turn
	 * every later call into a log line.
	 */
	public synchronized void rePoll(ChannelHandlerContext ctx, boolean isError) {

		if (errorOccurred.compareAndSet(ERROR_NOT_OCCURRED, ERROR_OCCURRED)) {

			if (isError) {

				pushMessagePollImpl.setPollFailCount(pushMessagePollImpl
						.getPollFailCount() + 1);

				PushLog.log(context, LEVEL.INFO, "PollHandler.rePoll",
						"now fail count is "
								+ pushMessagePollImpl.getPollFailCount()
								+ ", max fail count is 5 !!!");

			}

			pushMessagePollImpl.getTimerFactory().destroyAlarmManagerTimer(context);

			pushMessagePollImpl.setPollRunning(false);

			Channel channel = ctx.getChannel();
			channel.close();
			// Blocks until the close completes, so the retry alarm is only set once this channel
			// is gone.
			channel.getCloseFuture().awaitUninterruptibly();

			// A count equal to MAX_POLL_FAIL_COUNT still retries; only a count above it stops all
			// services.
			if (pushMessagePollImpl.getPollFailCount() <= PushMessagePollImpl.MAX_POLL_FAIL_COUNT) {

				PushLog.log(context, LEVEL.INFO, "PollHandler.rePoll",
						"poll fail and begin to retry !!!");

				pushMessagePollImpl.getDelayProxy().setPollRetryAlarm(context,
						pushMessagePollImpl.getPollFailCount());

			} else {

        Intent intent = PushService.newIntent(context,
          "com.lenovo.lsf.intent.internal.STOP_ALL_SERVICE");
				
				Intent wrappedIntent = PushIntentAware.awareIntent(context,
						intent);
        context.startService(wrappedIntent);

			}

		} else {

			PushLog.log(context, LEVEL.INFO, "PollHandler.rePoll",
					"error has been occurred, discard new repoll request !!!");

		}

	}

	@Override
	public void writeComplete(ChannelHandlerContext ctx, WriteCompletionEvent e) throws Exception {

		PushLog.log(context, LEVEL.INFO, "PollHandler.writeComplete",
				"Process ID:" + Process.myPid() + ",Thread ID:"
						+ Process.myTid());

		PushLog
				.log(
						context,
						LEVEL.INFO,
						"PollHandler.writeComplete",
						"write poll request complete begin to release wake lock!!!");

		// Releases the wake lock once a request has been written, pairing with the acquire before
		// each repeat request.
		PushWakeLock.release(context, "POLL_WAKE_LOCK");

	}

}
