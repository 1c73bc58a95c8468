/*
 * Adapts the heartbeat interval, in seconds, between 60 and 1800 in steps of 5, and persists it
 * under "PollKeepAlive" in its own preferences file. A saturating counter of recent direction lets
 * repeated decreases snap a grown interval back to 360 instead of shrinking it step by step. Only
 * increases rebuild the alarm timer and replace the pipeline's idle handler; decreases just store
 * the new value.
 */
package com.lenovo.lsf.push.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.lenovo.lsf.push.log.PushLog;

import java.util.concurrent.atomic.AtomicInteger;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.zenbevex.AlarmManagerTimerFactory;
import org.zenbevex.AlarmManagerTimer;
import org.jboss.netty.handler.timeout.IdleStateHandler;
import com.lenovo.lsf.push.net.pipeline.AlarmTimer;

public class PushPollIntervalTunningManager {

	public static final int MAX_POLL_KEEP_ALIVE = 1800;
	public static final int MIN_POLL_KEEP_ALIVE = 60;
	public static final int POLL_KEEP_ALIVE_INTERVAL = 5;
	
	public static final int INIT_POLL_KEEP_ALIVE = 360;
	public static final int POLL_KEEP_ALIVE_TIMEOUT_DELAY = 10;

	private int pollKeepAlive = INIT_POLL_KEEP_ALIVE; // 心跳包超时时长
	/**
	 * Kept within 0..2 by upTunning and downTunning. getLastStatus maps 2, 1 and 0 to UP, DEUCE
	 * and DOWN, and anything else to DEUCE.
	 */
	private AtomicInteger lastStatus = new AtomicInteger(1); // 0,1,2

	private static enum StatusType {
		UP, DEUCE, DOWN
	}

	private void deuceTunning() {
		lastStatus.set(1);
	}

	private void downTunning() {
		if (lastStatus.decrementAndGet() < 0) {
			lastStatus.set(0);
		}
	}

	private StatusType getLastStatus() {
		StatusType statusType = null;

		switch (lastStatus.get()) {
		case 2:
			statusType = StatusType.UP;
			break;

		case 1:
			statusType = StatusType.DEUCE;
			break;

		case 0:
			statusType = StatusType.DOWN;
			break;


		default:
			statusType = StatusType.DEUCE;
			break;
		}

		return statusType;
	}

	private void upTunning() {
		if (lastStatus.incrementAndGet() > 2) {
			lastStatus.set(2);
		}

	}

	/**
	 * The check uses the status from before this call. Starting at 380 with status UP, the first
	 * decrease gives 375 and DEUCE, and the second gives 370 and DOWN. The third sees DOWN with
	 * 370 above 360, so it resets to 360 and DEUCE. From 360 the reset never fires, and the value
	 * steps down by 5 to the floor of 60.
	 */
	public synchronized void decreasePollKeepAliveInterval(Context context,
			ChannelHandlerContext channelContext) {
		if ((getLastStatus().equals(StatusType.DOWN)) && (pollKeepAlive > INIT_POLL_KEEP_ALIVE)) {
			// 如果down，并且pollKeepAlive比初始值大则直接返回初始值
			PushLog.log(context, PushLog.LEVEL.INFO,
					"PushPollIntervalTunningManager.decreasePollKeepAliveInterval",
					"too many timeout fails, reset pollKeepAlive parameter!!! ");
			pollKeepAlive = INIT_POLL_KEEP_ALIVE;
			deuceTunning();
		} else {
			downTunning();
			pollKeepAlive -= POLL_KEEP_ALIVE_INTERVAL;
			if (pollKeepAlive < MIN_POLL_KEEP_ALIVE) {
				pollKeepAlive = MIN_POLL_KEEP_ALIVE;
			}
		}
		savePollKeepAlive(context, pollKeepAlive);

		PushLog.log(context, PushLog.LEVEL.INFO,
				"PushPollIntervalTunningManager.decreasePollKeepAliveInterval",
				"after decrease new pollKeepAlive:" + pollKeepAlive);

	}

	public int getPollKeepAlive() {
		return pollKeepAlive;
	}

	
	public void increasePollKeepAliveInterval(Context context,
			ChannelHandlerContext channelContext, AlarmManagerTimerFactory timerFactory) {
		upTunning();
		pollKeepAlive += POLL_KEEP_ALIVE_INTERVAL;
		if (pollKeepAlive > MAX_POLL_KEEP_ALIVE) {
			pollKeepAlive = MAX_POLL_KEEP_ALIVE;
		}
		savePollKeepAlive(context, pollKeepAlive);

		PushLog.log(context, PushLog.LEVEL.INFO,
				"PushPollIntervalTunningManager.increasePollKeepAliveInterval",
				"after increase new pollKeepAlive:" + pollKeepAlive);

		updateAlarmTimer(context, channelContext, timerFactory);

	}

	/**
	 * A missing or unreadable stored value falls back to 360.
	 */
	public synchronized void initPollKeepAlive(Context context) {
		try {
			SharedPreferences sp = context.getSharedPreferences("PollKeepAlive",
					Context.MODE_PRIVATE);
			pollKeepAlive = sp.getInt("PollKeepAlive", INIT_POLL_KEEP_ALIVE);
		} catch (Exception e) {
			e.printStackTrace();
			pollKeepAlive = INIT_POLL_KEEP_ALIVE;
		}
	}

	/**
	 * Returns the commit result, or false if getting or writing the preferences threw.
	 */
	public boolean savePollKeepAlive(Context context, int pollKeepAlive) {
		try {
			SharedPreferences sp = context.getSharedPreferences("PollKeepAlive",
					Context.MODE_PRIVATE);
			Editor edit = sp.edit();
			edit.putInt("PollKeepAlive", pollKeepAlive);
			return edit.commit();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public void setPollKeepAlive(int pollKeepAlive) {
		this.pollKeepAlive = pollKeepAlive;
	}

	public synchronized void updateAlarmTimer(Context context,
			ChannelHandlerContext channelContext, AlarmManagerTimerFactory timerFactory) {
		
		PushLog.log(context, PushLog.LEVEL.INFO,
				"PushPollIntervalTunningManager.updateAlarmTimer",
				"recreate alarm timer and reset pipeline !!!");
		timerFactory.destroyAlarmManagerTimer(context);
		AlarmManagerTimer timer = timerFactory
				.initAlarmManagerTimer(context);
		
		// Reader and writer idle checks are disabled, leaving an all-idle timeout of pollKeepAlive
		// plus 5 seconds on the new timer. replace throws if the pipeline has no handler named
		// poll_timeout.
		channelContext.getPipeline().replace("poll_timeout", "poll_timeout", new IdleStateHandler(new AlarmTimer(timer),0,0, pollKeepAlive+5));

	}
}
