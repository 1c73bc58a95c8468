/*
 * Keeps one long-lived TCP poll connection, opened with a Netty client bootstrap, and tears it
 * down on stop, on connect failure or when the alarm timer is gone. start() checks the switch, the
 * network and the stored day poll count, then calls poll() only if no poll is marked running.
 * poll() installs a pipeline with a freshly initialized alarm timer, builds and parses the poll
 * URL, and hands host and port to connect(). The volatile isPollRunning flag is the shared state:
 * poll sets it, and stop, the connect-failure listener, the bad-URL path and a timer-less expire
 * clear it and close the channel. The wake lock taken in poll is released here only on the
 * connect-failure and bad-URL paths.
 */
package com.lenovo.lsf.push.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.lenovo.lsf.push.log.PushLog;
import com.lenovo.lsf.push.net.pipeline.PollPipelineFactory;
import com.lenovo.lsf.push.util.PushWakeLock;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.ChannelFutureListener;
import org.jboss.netty.channel.Channel;
import org.zenbevex.AlarmManagerTimerFactory;
import org.zenbevex.AlarmManagerTimer;
import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.socket.oio.OioClientSocketChannelFactory;

public class PushMessagePollImpl extends PushDAONetAware implements IPushMessage {

	public static final int INIT_POLL_FAIL_COUNT = 0;
	public static final int MAX_POLL_FAIL_COUNT = 5;
	/**
	 * The day poll count lives in its own private preferences file, so it survives process
	 * restarts; get and set are synchronized on this instance.
	 */
	private static final String DAY_POLL_COUNT_SHARE_PREFERENCES = "day_poll_count_share_preferences";
	private static final String DAY_POLL_COUNT = "day_poll_count";
	private static final String KEY_ACK = "ack";

	public static final String POLL_WAKE_LOCK = "POLL_WAKE_LOCK";
	
	public static final int PUSH_SWITCH_OFF = 0;
	public static final int PUSH_SWITCH_ON = 1;
	private static final String SP_NAME = "lsf_sp";
	public static final String PUSH_SWITCH_KEY = "lsf_device_push_switch";

	private String lastNetType = "";
	private String lastIPAddress = "";

	/**
	 * Volatile because the Netty connect listener writes it from another thread. It is true from
	 * the start of poll until a teardown path clears it.
	 */
	private volatile boolean isPollRunning = false;
	/**
	 * Set by udpAvaliable and cleared by udpUnAvaliable; this class only reads it through
	 * isOneTime.
	 */
	private boolean oneTime = false;

	private int pollFailCount = 0;

	private String pollURI;


	ClientBootstrap bootstrap;
	/**
	 * Most recent connect attempt, written on connect's executor thread and read by stop and
	 * expire to reach the channel; null until the first connect.
	 */
	volatile ChannelFuture channelFuture;
	
	Context context;
	
	
	AlarmManagerTimerFactory timerFactory;
	private PushMessagePollDelayRetryProxy delayProxy;
	private PushPollIntervalTunningManager tunningManager;
	
	/**
	 * Resolved from the poll URL in poll and read by connect.
	 */
	String pollHost;
	int pollPort;


	
	
	/**
	 * Loads the saved keep-alive interval right away, so the tunning manager already holds the
	 * stored value.
	 */
	public PushMessagePollImpl(Context context) {
		super(context);
		
	
		this.context = context;
		this.delayProxy = new PushMessagePollDelayRetryProxy();
		this.tunningManager = new PushPollIntervalTunningManager();
		
		timerFactory = new AlarmManagerTimerFactory();

		tunningManager.initPollKeepAlive(context);
		
	}
	

	/**
	 * Builds the URL on a one-shot single-thread executor and blocks the caller until it finishes.
	 * The result is the "psb" server address, or empty when missing, plus the path and st token. A
	 * null st is appended as the text "null" by String.valueOf. Any exception in the task yields
	 * null.
	 */
	private String getPollRequestUrl() {
		String commandLine =null;

		ExecutorService fixedThreadPool = Executors
				.newSingleThreadExecutor();
		Future<String> requestURIFuture = fixedThreadPool
				.submit(new Callable<String>() {
					@Override
					public String call() throws Exception {
						String urlHost = getServerAddr("psb");
						if (urlHost == null) {
							PushLog.log(
									context, PushLog.LEVEL.INFO,
									"PushMessagePollImpl.getPollRequestUrl",
									"get server address failed");
						} else {
							PushLog.log(context, PushLog.LEVEL.INFO,
									"PushMessagePollImpl.getPollRequestUrl",
									"url:" + urlHost);
						}
						
						String st = getSt();
						if (st == null) {
							PushLog.log(context, PushLog.LEVEL.INFO,
									"PushMessagePollImpl.getPollRequestUrl",
									"get st failed");
						} else {
							PushLog.log(context, PushLog.LEVEL.INFO,
									"PushMessagePollImpl.getPollRequestUrl",
									"st:" + st);
						}

						StringBuilder builder = new StringBuilder((urlHost==null?"":urlHost));

		
						builder.append("pushservice/2.1/poll?lpsst=")
						.append(String.valueOf(st));
						
						PushLog.log(context, PushLog.LEVEL.INFO,
								"PushMessagePollImpl.getPollRequestUrl",
								"command line is:"+builder.toString());
						return builder.toString();
					}
				});
		try {
			commandLine = requestURIFuture.get();
		} catch (Exception e) {
			e.printStackTrace();
			commandLine = null;
		}
		fixedThreadPool.shutdown();
		return commandLine;

	}
	
	/**
	 * Starts bootstrap.connect on a one-shot executor and waits only until the connect is issued,
	 * not completed. The outcome arrives later in the listener, which handles failure only. It
	 * mirrors stop by destroying the timer, clearing the flag and closing the channel, then also
	 * releases the wake lock. poll must have set up bootstrap, host and port first.
	 */
	void connect(){
		ExecutorService fixedThreadPool = Executors
				.newSingleThreadExecutor();
		Future<ChannelFuture> requestURIFuture = fixedThreadPool
				.submit(new Callable<ChannelFuture>() {
					@Override
					public ChannelFuture call() throws Exception {
			
						
						channelFuture = bootstrap.connect(
								new InetSocketAddress(pollHost, pollPort));
						
						channelFuture.addListener(new ChannelFutureListener() {
							public void operationComplete(ChannelFuture future) throws Exception {
								// 连接失败！
								if (!future.isSuccess()) {
									timerFactory.destroyAlarmManagerTimer(context);
									setPollRunning(false);
									if(future !=null){
										Channel fChannel = future.getChannel();
										if(fChannel != null){
											fChannel.close();
											// Waits for the close to finish, so teardown is
											// complete before the wake lock is released.
											fChannel.getCloseFuture().awaitUninterruptibly();
										}
									}
									PushLog.log(context, PushLog.LEVEL.INFO,
											"PushMessagePollImpl.sendPollRequest",
											"connect fail begin to release wake lock!!!");
									PushWakeLock.release(context, POLL_WAKE_LOCK);
								}
							}
						});
						
						return channelFuture;
					}
				});
		try {
			  requestURIFuture.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		fixedThreadPool.shutdown();
	}
	

	/**
	 * Forwards the timeout to the current alarm timer. If the factory has none, it clears the
	 * running flag and closes any open channel, so a later start will not skip poll. It then sends
	 * the START_ALL_SERVICE intent.
	 */
	@Override
	public void expire(int timeoutType) {
		AlarmManagerTimer timer = timerFactory.getAlarmManagerTimer(context);
		
		if( timer!= null)
			timer.expire(timeoutType);
		else{
			
			PushLog.log(context, PushLog.LEVEL.INFO,
					"PushMessagePollImpl.expire()","push service instance has been recreated, restart polling !!!");
			
			setPollRunning(false);
			if(channelFuture != null){
				Channel fChannel = channelFuture.getChannel();
				if(fChannel != null){
					fChannel.close();
					fChannel.getCloseFuture().awaitUninterruptibly();
				}
			}

			Intent newIntent = PushService.newIntent(
					context,
					"com.lenovo.lsf.intent.internal.START_ALL_SERVICE");
			Intent awareIntent = PushIntentAware.awareIntent(context,
					newIntent);
			context.startService(awareIntent);
		}

	}

	public synchronized long getDayPollCount() {
		SharedPreferences preferences = context.getSharedPreferences(
				DAY_POLL_COUNT_SHARE_PREFERENCES, Context.MODE_PRIVATE);
		return preferences.getLong(DAY_POLL_COUNT, 0L);
	}


	public PushMessagePollDelayRetryProxy getDelayProxy() {
		return delayProxy;
	}

	public int getPollFailCount() {
		return pollFailCount;
	}

	
	
	public String getPollHost() {
		return pollHost;
	}




	public String getPollURI() {
		return pollURI;
	}

	public AlarmManagerTimerFactory getTimerFactory() {
		return timerFactory;
	}

	public PushPollIntervalTunningManager getTunningManager() {
		return tunningManager;
	}


	public boolean isOneTime() {
		return oneTime;
	}

	/**
	 * @return the isPollRunning
	 */
	public boolean isPollRunning() {
		return isPollRunning;
	}
	
	@Override
	public void offline() {
		stop();
	}
	
	@Override
	public void online() {
		
		start();
	}
	
	
	/**
	 * Marks the poll as running before any work, so repeated start calls skip it. The bootstrap is
	 * reused across polls, but each poll installs a new pipeline factory with a newly initialized
	 * alarm timer.
	 */
	public void poll() {
		
		setPollRunning(true);
		
		PushWakeLock.acquire(context, POLL_WAKE_LOCK, 30);
		PushLog.log(context, PushLog.LEVEL.INFO,
				"PushMessagePollImpl.sendPollRequest", "init netty model !!!");
		// The bootstrap and its cached thread pool are created once and kept for every later poll.
		if (bootstrap == null) {
			bootstrap = new ClientBootstrap(
					new OioClientSocketChannelFactory(
							Executors.newCachedThreadPool()));
		}
		bootstrap.setOption("tcpNoDelay", true);
		bootstrap.setOption("keepAlive", true);
		bootstrap.setOption("reuseAddress", true);
		bootstrap.setOption("connectTimeoutMillis", 20000);
		bootstrap.setPipelineFactory(new PollPipelineFactory(context,
				timerFactory.initAlarmManagerTimer(context), this));
		
		
		// A null URL makes new URI throw a NullPointerException, which the catch below handles the
		// same way as a malformed URL.
		pollURI = getPollRequestUrl();

		URI uri = null;
		try {
			uri = new URI(pollURI);
		} catch (Exception e) {
			e.printStackTrace();
			timerFactory.destroyAlarmManagerTimer(context);
			setPollRunning(false);
			PushWakeLock.release(context, POLL_WAKE_LOCK);
			return;
		}
		String scheme = uri.getScheme() == null ? "http" : uri.getScheme();
		pollHost = uri.getHost() == null ? "localhost" : uri.getHost();

		pollPort = uri.getPort();
		//取默认端口
		if (pollPort == -1){
            if (scheme.equalsIgnoreCase("http")) {
            	pollPort = 80;
            } else if (scheme.equalsIgnoreCase("https")) {
            	pollPort = 443;
            } 
        }
		
		connect();

	}
	
	@Override
	public void resetDayPollCount() {
		setDayPollCount(0L);
	}

	/**
	 * Also cancels any retry alarm pending in the delay proxy.
	 */
	@Override
	public void resetFailCount() {
		this.pollFailCount = PushMessagePollImpl.INIT_POLL_FAIL_COUNT;
		this.delayProxy.cancelPollRetryAlarm(this.context);
	}

	/**
	 * Uses commit, so the value is written by the time this returns.
	 */
	public synchronized void setDayPollCount(long count) {
		SharedPreferences preferences = context.getSharedPreferences(
				DAY_POLL_COUNT_SHARE_PREFERENCES, Context.MODE_PRIVATE);
		Editor edit = preferences.edit();
		edit.putLong(DAY_POLL_COUNT, count);
		edit.commit();
	}

	public void setDelayProxy(PushMessagePollDelayRetryProxy delayProxy) {
		this.delayProxy = delayProxy;
	}

	public void setOneTime(boolean oneTime) {
		this.oneTime = oneTime;
	}

	public void setPollFailCount(int pollFailCount) {
		this.pollFailCount = pollFailCount;
	}
	
	
	public void setPollHost(String pollHost) {
		this.pollHost = pollHost;
	}

	/**
	 * @param isPollRunning
	 *            the isPollRunning to set
	 */
	public void setPollRunning(boolean isPollRunning) {
		this.isPollRunning = isPollRunning;
	}

	public void setPollURI(String pollURI) {
		this.pollURI = pollURI;
	}

	public void setTimerFactory(AlarmManagerTimerFactory timerFactory) {
		this.timerFactory = timerFactory;
	}

	public void setTunningManager(PushPollIntervalTunningManager tunningManager) {
		this.tunningManager = tunningManager;
	}

	/**
	 * Sends STOP_ALL_SERVICE instead of polling when the switch is off, no network is available,
	 * or isEmpty() holds while the stored day poll count is above zero. Otherwise calls made while
	 * a poll is running only log. The last network type and IP address are kept only for the next
	 * call's log lines.
	 */
	@Override
	public void start() {

		if((!isSwitchOn()) || (!isNetAvailable())
				|| ((isEmpty()) && (getDayPollCount() > 0))){
			Intent newIntent = PushService.newIntent(
					context,
					"com.lenovo.lsf.intent.internal.STOP_ALL_SERVICE");
			Intent awareIntent = PushIntentAware.awareIntent(context,
					newIntent);
			context.startService(awareIntent);		
			return;
		}
		
		String currentNetType = getNetType();
		String currentIPAddress = getIpAddress();

		PushLog.log(context, PushLog.LEVEL.INFO,
				"PushMessagePollImpl.start",
				"before start status: "+(isPollRunning()?"running":"stop"));
		PushLog.log(context, PushLog.LEVEL.INFO,
				"PushMessagePollImpl.start",
				"lastNetType:" + lastNetType
						+ ", currentNetType:" + currentNetType);
		PushLog.log(context, PushLog.LEVEL.INFO,
				"PushMessagePollImpl.start",
				"lastIPAddress:" + lastIPAddress + ", currentIPAddress:"
						+ currentIPAddress);
				
		if (!isPollRunning()) {
			poll();
		}

		lastNetType = currentNetType;
		lastIPAddress = currentIPAddress;
		
		PushLog.log(context, PushLog.LEVEL.INFO,
				"PushMessagePollImpl.start",
				"after start status: "+(isPollRunning()?"running":"stop"));
	}

	
	/**
	 * The retry alarm is cancelled on every call. The timer, flag and channel are torn down only
	 * when a poll is marked running, and the wake lock is not touched.
	 */
	@Override
	public void stop() {
		
		delayProxy.cancelPollRetryAlarm(context);
		PushLog.log(context, PushLog.LEVEL.INFO,
				"PushMessagePollImpl.stop",
				"before stop poll status: "+(isPollRunning()?"running":"stop"));
		if(isPollRunning()){
			timerFactory.destroyAlarmManagerTimer(context);
			setPollRunning(false);
			if(channelFuture != null){
				Channel fChannel = channelFuture.getChannel();
				if(fChannel != null){
					PushLog.log(context, PushLog.LEVEL.INFO,
							"PushMessagePollImpl.stop",
							"channel has been closed by future !!!");
					fChannel.close();
					fChannel.getCloseFuture().awaitUninterruptibly();
				}
			}
			
		}
		PushLog.log(context, PushLog.LEVEL.INFO,
				"PushMessagePollImpl.stop",
				"after stop poll status: "+(isPollRunning()?"running":"stop"));

	}


	@Override
	public void switchOff() {
		setSwitch(context, false);
	}

	@Override
	public void switchOn() {
		setSwitch(context, true);
	}

	/**
	 * These only toggle oneTime; polling is neither started nor stopped here.
	 */
	@Override
	public void udpAvaliable() {
		
		oneTime = true;
	}

	@Override
	public void udpUnAvaliable() {
		
		oneTime = false;
	}


}
