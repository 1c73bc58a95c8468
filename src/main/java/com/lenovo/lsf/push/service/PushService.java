/*
 * Runs a sticky Android service that turns start intents into queued commands and carries them out
 * one at a time against the poll implementation. onStartCommand accepts an intent only when its
 * packageName extra equals this app's package. It then hands the action and requestCode to
 * PushServiceImpl, which offers them to a blocking queue. A single-thread executor runs
 * PushServiceImpl.run, which takes each command, dispatches it by action string in doCommand and
 * pauses 500 ms before the next. The destroyEnable flag, set by the STOP_ALL command, decides
 * whether onDestroy restarts the service with START_ALL.
 */
package com.lenovo.lsf.push.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.lenovo.lsf.push.log.PushLog;
import com.lenovo.lsf.push.log.PushLog.LEVEL;
import com.lenovo.lsf.push.receiver.PushReceiverAware;
import com.lenovo.lsf.push.stat.StatisticsDataImpl;
import com.lenovo.lsf.push.util.PushWakeLock;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class PushService extends Service {
	public static final String ACTION_INTERNAL_START_ALL = "com.lenovo.lsf.intent.internal.START_ALL_SERVICE";
	public static final String ACTION_INTERNAL_STOP_ALL = "com.lenovo.lsf.intent.internal.STOP_ALL_SERVICE";
	public static final String ACTION_INTERNAL_UDP_AVAILABLE = "com.lenovo.lsf.intent.internal.UDP_AVAILABLE_SERVICE";
	public static final String ACTION_INTERNAL_UDP_UNAVAILABLE = "com.lenovo.lsf.intent.internal.UDP_UNAVAILABLE_SERVICE";
	public static final String ACTION_SWITCH_ON = "com.lenovo.lsf.intent.SWITCH_ON_SERVICE";
	public static final String ACTION_SWITCH_OFF = "com.lenovo.lsf.intent.SWITCH_OFF_SERVICE";
	public static final String ACTION_ON_LINE = "com.lenovo.lsf.intent.ONLINE_SERVICE";
	public static final String ACTION_OFF_LINE = "com.lenovo.lsf.intent.OFFLINE_SERVICE";
	public static final String ACTION_INTERNAL_POLL = "com.lenovo.lsf.intent.internal.POLL_SERVICE";
	public static final String ACTION_INTERNAL_ALARM_TIMER = "com.lenovo.lsf.intent.internal.ALARM_TIMER_SERVICE";
	public static final String ACTION_INTERNAL_DAY_POLL_FLAG_CLEAN = "com.lenovo.lsf.intent.internal.DAY_POLL_FLAG_CLEAN";
	public static final String ACTION_LSF_INTENT_INTERNAL = "com.lenovo.lsf.intent.internal";
	public static final String ACTION_LSF_INTENT = "com.lenovo.lsf.intent";

	/**
	 * Tag of the wake lock held in onStartCommand while an incoming intent is turned into a queued
	 * command.
	 */
	public static final String PUSH_SERVICE_WAKE_LOCK = "PUSH_SERVICE_WAKE_LOCK";
	private PushServiceImpl pushServiceImpl;
	/**
	 * Stays false until a STOP_ALL command runs; while it is false, onDestroy treats the
	 * destruction as unexpected and restarts the service.
	 */
	private boolean destroyEnable = false;
	/**
	 * Created together with pushServiceImpl in getInstance; shutdownNow in onDestroy interrupts
	 * the thread running the command loop.
	 */
	private ExecutorService eservice;

	/**
	 * When PushReceiverAware.isSelfEqual holds for the given context and package name, the intent
	 * is explicit and targets this class; otherwise it carries only the action and the system
	 * resolves it.
	 */
	public static Intent newIntent(Context from, String action) {
		Intent intent = null;
		if (PushReceiverAware.isSelfEqual(from, "com.lenovo.lsf.device")) {
			intent = new Intent(action, null, from, PushService.class);
		} else {
			intent = new Intent(action);
		}
		return intent;
	}

	/**
	 * Lazily creates the binder on the first call from onCreate or onBind, and only then starts
	 * its consumer loop on a new single thread and runs the device-version check. Later calls
	 * return the same object without starting another thread; the method is not synchronized, and
	 * the platform calls onCreate and onBind on the main thread.
	 */
	public PushServiceImpl getInstance() {
		if (this.pushServiceImpl == null) {
			pushServiceImpl = new PushServiceImpl(this);
			eservice = Executors.newSingleThreadExecutor();
			eservice.submit(pushServiceImpl);
			StatisticsDataImpl.getInstance().checkDeviceVer(this);
		}
		return this.pushServiceImpl;
	}

	/**
	 * Serves both as the binder exposed to clients and as the Runnable that drains commandQueue. A
	 * direct binder call runs on the caller's thread, while queued commands run on the executor
	 * thread.
	 */
	public class PushServiceImpl extends IPushService.Stub implements Runnable {
		PushService pushService;
		IPushMessage iPushMessagePoll;

		/**
		 * Unbounded, so offer never rejects a command; commands are taken in arrival order.
		 */
		BlockingQueue<Command> commandQueue = new LinkedBlockingQueue<Command>();

		public PushServiceImpl(PushService pushService) {
			this.pushService = pushService;
			this.iPushMessagePoll = PushMessageFactory.getPushMessagePollImpl(this.pushService);
		}

		@Override
		public void expire(int type) throws RemoteException {
			iPushMessagePoll.expire(type);
		}

		@Override
		public void offline() throws RemoteException {
			iPushMessagePoll.resetFailCount();
			iPushMessagePoll.offline();

		}

		@Override
		public synchronized void onStartCommand(String action, int requestCode) throws RemoteException {
			Command command = new Command(action, requestCode);
			PushLog.log(pushService, LEVEL.INFO, "PushServiceImpl.onStartCommand", "Add New Command{" + "action:"
					+ action + ",requestCode:" + requestCode + "}");
			commandQueue.offer(command);
		}

		@Override
		public void online() throws RemoteException {
			iPushMessagePoll.resetFailCount();
			iPushMessagePoll.online();
		}

		@Override
		public void poll() throws RemoteException {
			iPushMessagePoll.start();
		}

		@Override
		public void resetDayPollCount() throws RemoteException {
			iPushMessagePoll.resetDayPollCount();
		}

		@Override
		public void startAll() throws RemoteException {
			// startService returns at once, so the ticket update requested from
			// TicketIntentService and the poll start below are not ordered with each other.
			Intent intent = TicketIntentService.newIntent(pushService,
					"com.lenovo.lsf.intent.internal.UPDATE_PT_SERVICE");
			Intent ticketIntent = PushIntentAware.awareIntent(pushService, intent);
			pushService.startService(ticketIntent);
			iPushMessagePoll.start();
		}

		@Override
		public void udpAvaliable() throws RemoteException {
			iPushMessagePoll.udpAvaliable();
		}

		@Override
		public void udpUnAvaliable() throws RemoteException {
			iPushMessagePoll.udpUnAvaliable();
		}

		@Override
		public void switchOff() throws RemoteException {
			// Instead of stopping directly, it sends STOP_ALL through startService, so the stop
			// comes back through the queue and sets destroyEnable before stopSelf runs.
			iPushMessagePoll.switchOff();
			iPushMessagePoll.resetFailCount();
			Intent intent = PushService.newIntent(pushService, ACTION_INTERNAL_STOP_ALL);
			Intent actionIntent = PushIntentAware.awareIntent(pushService, intent);
			pushService.startService(actionIntent);
		}

		@Override
		public void stopAll() throws RemoteException {
			// When reached through doCommand, destroyEnable is already true, so the onDestroy that
			// follows stopSelf does not restart the service.
			iPushMessagePoll.stop();
			pushService.stopSelf();
		}

		@Override
		public void switchOn() throws RemoteException {
			iPushMessagePoll.switchOn();
			Intent intent = TicketIntentService.newIntent(pushService,
					"com.lenovo.lsf.intent.internal.UPDATE_PT_SERVICE");
			Intent ticketIntent = PushIntentAware.awareIntent(pushService, intent);
			pushService.startService(ticketIntent);

			iPushMessagePoll.resetFailCount();
			iPushMessagePoll.start();
		}

		/**
		 * Compares the action with each known constant in turn, and an unknown action does
		 * nothing. Any exception from a handler, including the NullPointerException from a null
		 * action, is logged and swallowed so that the loop keeps running.
		 */
		private void doCommand(Command command) {
			String action = command.getAction();
			int requestCode = command.getRequestCode();
			try {
				if (action.equals(ACTION_ON_LINE)) {
					online();
				} else if (action.equals(ACTION_OFF_LINE)) {
					offline();
				} else if (action.equals(ACTION_SWITCH_ON)) {
					switchOn();
				} else if (action.equals(ACTION_SWITCH_OFF)) {
					switchOff();
				} else if (action.equals(ACTION_INTERNAL_POLL)) {
					poll();
				} else if (action.equals(ACTION_INTERNAL_START_ALL)) {
					startAll();
				} else if (action.equals(ACTION_INTERNAL_STOP_ALL)) {
					// Set before stopAll so that onDestroy, triggered by stopSelf, sees the stop
					// as requested and skips the restart.
					PushService.this.setDestroyEnable(true);
					stopAll();
				} else if (action.equals(ACTION_INTERNAL_UDP_AVAILABLE)) {
					udpAvaliable();
				} else if (action.equals(ACTION_INTERNAL_UDP_UNAVAILABLE)) {
					udpUnAvaliable();
				} else if (action.equals(ACTION_INTERNAL_ALARM_TIMER)) {
					PushLog.log(pushService, LEVEL.INFO, "PushService.onStartCommand", "requestCode:" + requestCode);
					// For alarm commands the requestCode carries the expire type; for example, an
					// alarm intent with requestCode 2 becomes expire(2).
					expire(requestCode);
				} else if (action.equals(ACTION_INTERNAL_DAY_POLL_FLAG_CLEAN)) {
					resetDayPollCount();
				}
			} catch (Exception e) {
				PushLog.log(pushService, LEVEL.ERROR, "PushServiceImpl.doCommand", "Do Command{" + "action:" + action
						+ ",requestCode:" + requestCode + "} Exception:" + e.getMessage());
			}
		}

		@Override
		public void run() {
			// take blocks until a command arrives. The only exit is an interrupt, which
			// shutdownNow in onDestroy delivers during take or sleep, and commands still in the
			// queue are then dropped.
			while (true) {
				try {
					Command command = commandQueue.take();
					String action = command.getAction();
					int requestCode = command.getRequestCode();

					PushLog.log(pushService, LEVEL.INFO, "PushServiceImpl.run",
							"Get Command From CommandQueue, Begin To Do Command{" + "action:" + action
									+ ",requestCode:" + requestCode + "} ");
					doCommand(command);
					// Spaces commands at least 500 ms apart.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					break;
				}
			}

		}

	}

	@Override
	public IBinder onBind(Intent intent) {
		return getInstance();
	}

	@Override
	public void onCreate() {
		PushLog.log(this, LEVEL.INFO, "PushService.onCreate", "push service instance has been created !!!");
		getInstance();
	}

	@Override
	public void onDestroy() {
		if (eservice != null) {
			eservice.shutdownNow();
		}
		// restart the service unless the stop was requested
		if (!isDestroyEnable()) {
			PushLog.log(this, LEVEL.INFO, "PushService.onDestroy", "unexpected destoryed, begin to restart !!!");
			Intent intent = PushService.newIntent(this, PushService.ACTION_INTERNAL_START_ALL);
			Intent actionIntent = PushIntentAware.awareIntent(this, intent);
			startService(actionIntent);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = null;
		// A null intent, which the platform may pass when it recreates a sticky service, is
		// ignored.
		if (intent != null) {
			try {
				action = intent.getAction();
				String invokerPackageName = intent.getStringExtra("packageName");
				String currentPackageName = getPackageName();
				// If the packageName extra is missing or names another package, the intent is
				// ignored, but START_STICKY is still returned.
				if (currentPackageName.equals(invokerPackageName)) {

					// The lock covers only the queuing of the command, not its execution. The
					// finally block calls release for every non-null intent, whether or not
					// acquire ran.
					PushWakeLock.acquire(this, PushService.PUSH_SERVICE_WAKE_LOCK, 30);
					PushLog.log(this, LEVEL.INFO, "PushService.onStartCommand", "invokerPackageName:"
							+ invokerPackageName + ",currentPackageName:" + currentPackageName + ",action:" + action);
					Bundle bundle = intent.getExtras();
					// -1 marks an intent without extras; if there are extras but no requestCode
					// key, Bundle.getInt gives 0.
					int requestCode = -1;
					if (bundle != null) {
						requestCode = bundle.getInt("requestCode");
					}
					// pushServiceImpl is non-null here because onCreate already called
					// getInstance.
					pushServiceImpl.onStartCommand(action, requestCode);
				}
			} catch (Exception e) {
				PushLog.log(this, LEVEL.ERROR, "PushService.onStartCommand", "Exception:" + e.getMessage());
				e.printStackTrace();
			} finally {
				PushWakeLock.release(this, PushService.PUSH_SERVICE_WAKE_LOCK);
			}
		}

		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	public boolean isDestroyEnable() {
		return destroyEnable;
	}

	public void setDestroyEnable(boolean destroyEnable) {
		this.destroyEnable = destroyEnable;
	}

	/**
	 * Pairs an action string with its request code as one queue entry.
	 */
	class Command {
		private String action;
		private int requestCode;

		public Command(String action, int requestCode) {
			this.action = action;
			this.requestCode = requestCode;
		}

		public String getAction() {
			return action;
		}

		public int getRequestCode() {
			return requestCode;
		}

		public void setAction(String action) {
			this.action = action;
		}

		public void setRequestCode(int requestCode) {
			this.requestCode = requestCode;
		}

	}

}
