/*
 * Starts, tracks and tears down backup runs of SyncToHomeAgent against remote devices, and
 * translates the agent's event codes into device states and listener events. startSync checks
 * Wi-Fi, the global sync state and whether the device is already syncing, then queues a new agent
 * on a single-thread executor, so agents run one after another in submission order. The agent
 * reports back through onEvent, which registers it in the clients map and pushes states and
 * progress to SyncDeviceManager and SyncEventDispatcher. On the agent's end event, onEvent removes
 * the agent, stops the share server and may arm the retry timer. A second map holds threads
 * started for a device on cancel.
 */
package com.lenovo.ms.backup;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.lenovo.ms.backup.core.AppConstant;
import com.lenovo.ms.backup.core.MagicShareServerManager;
import com.lenovo.ms.backup.core.SyncDataHelper;
import com.lenovo.ms.backup.core.SyncProgressInfo;
import com.lenovo.ms.backup.core.SyncTaskState;
import com.lenovo.ms.backup.core.SyncToHomeAgent;
import com.lenovo.ms.backup.ui.TokenManager;
import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.magicruntime.api.MagicException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SyncToHomeClientManager implements SyncToHomeAgent.ProgressCallback {
	private static SyncToHomeClientManager instance = null;

	// 记录用户取消备份线程
	private final Map<String, Thread> cancelingThreads = new HashMap<String, Thread>();
	/**
	 * Created in getInstance on first creation. It has one thread, so queued agents never run at
	 * the same time.
	 */
	private ExecutorService executor = null;;

	/**
	 * Agents keyed by remote device id, added on event 0 and removed on event 9. Stop and pause
	 * requests reach agents only through this map.
	 */
	private final Map<String, SyncToHomeAgent> clients = new HashMap<String, SyncToHomeAgent>();
	private final String logTag = SyncToHomeClientManager.class.getSimpleName();

	private SyncToHomeClientManager() {
	}

	public static synchronized SyncToHomeClientManager getInstance() {
		if (instance == null) {
			instance = new SyncToHomeClientManager();
			instance.executor = Executors.newSingleThreadExecutor();
		}
		return instance;
	}

	/**
	 * Polls the PC device list up to 10 times, one second apart, and returns the first device
	 * whose id equals deviceId, or null if none appeared. An interrupt only cuts one wait short,
	 * and polling continues.
	 */
	final MagicDevice waitForOnlineDevice(final String deviceId) {
		MagicDevice mDevice = null;
		for (int i = 0; i < 10; i++) {
			List<MagicDevice> onlineDevices = MagicShareServerManager
					.getInstance().getPcDevices();
			Log.i(logTag, "onlineDevices size is " + onlineDevices.size());
			for (int j =0; j < onlineDevices.size(); j++) {
				if (onlineDevices.get(j).getDeviceId().equals(deviceId)) {
					mDevice = onlineDevices.get(j);
					return mDevice;
				}
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return mDevice;
	}

	private boolean isWifiConnected() {
		ConnectivityManager connManager = (ConnectivityManager) AppConstant
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		// True only when an active network exists and is available and the Wi-Fi network reports
		// CONNECTED.
		return networkInfo != null
				&& networkInfo.isAvailable()
				&& connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
						.getState() == NetworkInfo.State.CONNECTED;
	}

	/**
	 * Returns the token from TokenManager, or null when obtaining it throws or yields null, refuse
	 * or REFUSE. Another casing, such as Refuse, is returned as a token.
	 */
	private String onStart(MagicDevice remoteDevice) {
		String syncToken = null;

		try {
			syncToken = TokenManager.obtainToken(remoteDevice);

		} catch (MagicException e) {
			e.printStackTrace();
		}
		
		if (syncToken == null) {
			return null;
		}
		if ("refuse".equals(syncToken) || "REFUSE".equals(syncToken)) {
			return null;
		}
		return syncToken;
	}

	// Handles the state callbacks reported by SyncToHomeAgent
	@Override
	public void onEvent(int message, MagicDevice remoteDevice, Object progress,
			Object data) {
		// Codes: 0 starts the share server and web service, registers the agent and sets device
		// state 1 if sync is needed, else 2. 1 dispatches 6, 2 updates progress and dispatches 0,
		// and 3, 4, 5 and 7 set the device state of the same number. 8 updates progress and
		// dispatches 2, 9 ends the run and 10 registers a cancel thread. The progress argument is
		// a Boolean for 0 and 4, a SyncProgressInfo for 2 and 8, an Integer for 9 and a Thread for
		// 10.
		switch (message) {
		case 0:
			MagicShareServerManager.getInstance().startServer();
			MagicShareServerManager.getInstance().startWebService();
			registerClient(remoteDevice.getDeviceId(), ((SyncToHomeAgent) data));
			boolean isNeedSync = ((Boolean) progress).booleanValue();

			if (isNeedSync) {
				SyncDeviceManager.getInstance().updateDeviceState(
						remoteDevice.getDeviceId(), 1);

			} else {
				SyncDeviceManager.getInstance().updateDeviceState(
						remoteDevice.getDeviceId(), 2);
			}
			break;
		case 1:
			SyncEventDispatcher.getInstance().dispatchEvent(6,
					remoteDevice, null);
			break;
		case 2:
			SyncDeviceManager.getInstance().updateProgress(
					remoteDevice.getDeviceId(), (SyncProgressInfo) progress);
			SyncEventDispatcher.getInstance().dispatchEvent(0, remoteDevice,
					(SyncProgressInfo) progress);
			break;
		case 3:
			SyncDeviceManager.getInstance().updateDeviceState(
					remoteDevice.getDeviceId(), 3);
			break;
		case 4:
			// A true flag records a failure, so the retry timer can fire once the last client
			// ends.
			if ((Boolean) progress) {
				SyncRestartAutoSyncTimerManager.getInstance()
						.setSyncFailed(true);
			}
			SyncDeviceManager.getInstance().updateDeviceState(
					remoteDevice.getDeviceId(), 4);

			break;
		case 5:
			SyncDeviceManager.getInstance().updateDeviceState(
					remoteDevice.getDeviceId(), 5);
			break;
		case 6:
			getInstance().removeCancelingThread(remoteDevice.getDeviceId());
			break;
		case 7:
			// Always counts as a failure, unlike event 4, which depends on its flag.
			SyncRestartAutoSyncTimerManager.getInstance().setSyncFailed(true);
			SyncDeviceManager.getInstance().updateDeviceState(
					remoteDevice.getDeviceId(), 7);
			break;
		case 8:
			SyncDeviceManager.getInstance().updateProgress(
					remoteDevice.getDeviceId(), (SyncProgressInfo) progress);
			SyncEventDispatcher.getInstance()
					.dispatchEvent(2, remoteDevice,
							(SyncProgressInfo) progress);
			break;
		case 9:
			// The agent supplies the listener code itself, for example 3 for completed or 5 for
			// canceled.
			SyncEventDispatcher.getInstance().dispatchEvent(
					((Integer) progress).intValue(), remoteDevice, null);

			getInstance().removeSyncClient(remoteDevice.getDeviceId());
			MagicShareServerManager.getInstance().stopWebService();
			MagicShareServerManager.getInstance().stopServer();

			// Runs after the removal, so the failure retry is considered only once no client
			// remains.
			checkStopTimer();

			break;
		case 10:
			getInstance().addCancelingThread(remoteDevice.getDeviceId(),
					(Thread) progress);
			// Device state 6 marks the device while its cancel thread runs; event 6 later drops
			// the thread.
			SyncDeviceManager.getInstance().updateDeviceState(
					remoteDevice.getDeviceId(), 6);
			break;
		default:
			break;
		}
	}

	public void stopClient(String deviceId) {
		SyncToHomeAgent client = clients.get(deviceId);
		if (client != null) {
			client.requestCancel();
		}
	}

	public void pauseClient(String deviceId) {
		SyncToHomeAgent client = clients.get(deviceId);
		if (client != null) {
			client.requestPause();
		}
	}

	public void stopAllClients() {
		for (final String deviceId : clients.keySet()) {
			this.stopClient(deviceId);
		}
	}

	public void registerClient(final String deviceId,
			final SyncToHomeAgent client) {
		clients.put(deviceId, client);
	}

	public void removeSyncClient(final String deviceId) {
		if (clients.containsKey(deviceId)) {
			clients.remove(deviceId);
			Log.i(logTag, "shutdownMagicShareServer in removeSyncClient");
		}
	}

	/**
	 * scheduleSyncFailedTimer arms an alarm only if event 4 or 7 recorded a failure. Otherwise it
	 * keeps a not-online series and resets any other series.
	 */
	public void checkStopTimer() {
		if (clients.isEmpty()) {
			SyncRestartAutoSyncTimerManager.getInstance()
					.scheduleSyncFailedTimer();
		}
	}

	/**
	 * The first thread registered for a device is started at once. Later ones for the same id are
	 * neither stored nor started while the first is registered.
	 */
	public void addCancelingThread(final String deviceId, final Thread thread) {
		Log.i(logTag, "addCancelingToHomeClient " + deviceId);
		if (!this.cancelingThreads.containsKey(deviceId)) {
			this.cancelingThreads.put(deviceId, thread);
			thread.start();
		}
	}

	public void removeCancelingThread(final String deviceId) {
		Log.i(logTag, "removeCancelingToHomeClient " + deviceId);
		if (this.cancelingThreads.containsKey(deviceId)) {
			this.cancelingThreads.remove(deviceId);
		}
	}

	/**
	 * True when the task is enabled. Otherwise it is true only if an enabled media type has new
	 * data, checked as type 3 under photo, 1 under audio and 2 under video, stopping at the first
	 * hit.
	 */
	boolean isDeviceNeedToBackup(SyncTaskState syncTaskState) {
		if (syncTaskState.enabled == true) {
			Log.i(logTag, syncTaskState.device.getDeviceId()
					+ " isDeviceNeedToBackup return true, because isNeedToAutoSync is true");
			return true;
		}

		String deviceId = syncTaskState.device.getDeviceId();
		SyncDataHelper syncDataHelper = SyncDataHelper.getInstance();
		SyncSettings syncSettings = SyncSettings.getInstance();
		if (syncSettings.isAutoSyncPhoto()) {
			if (syncDataHelper.hasNewDataOfType(deviceId, 3)) {
				Log.i(logTag, syncTaskState.device.getDeviceId()
						+ " isDeviceNeedToBackup return true, because isAutoSyncPhoto is true");
				return true;
			}
		}

		if (syncSettings.isAutoSyncAudio()) {
			if (syncDataHelper.hasNewDataOfType(deviceId, 1)) {
				Log.i(logTag, syncTaskState.device.getDeviceId()
						+ " isDeviceNeedToBackup return true, because isAutoSyncAudio is true");
				return true;
			}
		}
		if (syncSettings.isAutoSyncVideo()) {
			if (syncDataHelper.hasNewDataOfType(deviceId, 2)) {
				Log.i(logTag, syncTaskState.device.getDeviceId()
						+ " isDeviceNeedToBackup return true, because isAutoSyncVideo is true");
				return true;
			}
		}
		return false;
	}

	/**
	 * Enables auto sync and starts the auto sync thread.
	 */
	public void startAutoSyncThread() {
		SyncDeviceManager.getInstance().setAutoSyncEnabled(true);
		new AutoSyncThread(this).start();
	}

	/**
	 * @category 启动同步，同步需要在这里可以先判断同步条件，满足后才启用线程启动同步
	 * @return true:表示发起同步或准备发起同步 false:表示不发起或不同步
	 */
	public boolean startSync(MagicDevice localDevice,
			MagicDevice remoteDevice, final String token,
			final String syncToken, boolean manual) {
		// Refuses when Wi-Fi is down, when SyncDeviceManager reports state 2, when it reports
		// state 1 and this call is not manual, or when the device is already syncing. Example:
		// state 1 with manual true goes on to the device check.
		boolean isStarted = false;

		if (!isWifiConnected()) {
			Log.i(logTag, "fail to start sync Client, Wifi is not enable");
		} else {
			SyncDeviceManager deviceManager = SyncDeviceManager.getInstance();
			int syncState = deviceManager.getSyncState();
			if (syncState == 2) {
				Log.i(logTag,
						"fail to start sync Client, Manual syncing is running");

			} else if (syncState == 1
					&& !manual) {

				Log.i(logTag,
						"fail to start sync Client, in auto syncing run a manual syncing");

			} else if (!deviceManager.isSyncing(remoteDevice.getDeviceId())) {
				// A cancel thread still registered for this device is interrupted and dropped
				// before the new agent is queued.
				if (cancelingThreads.containsKey(remoteDevice.getDeviceId())) {
					Log.i(logTag, "interrupt");
					cancelingThreads.get(remoteDevice.getDeviceId())
							.interrupt();
					removeCancelingThread(
							remoteDevice.getDeviceId()
							);
				}
				Log.i(logTag, "startMagicShareServer in startMagicShareServer");
				final SyncToHomeAgent syncToClient = new SyncToHomeAgent(
						localDevice, remoteDevice, token, syncToken, manual, this);
				// Queued, not run: true means accepted, and the agent may wait behind another
				// device's run.
				executor.execute(syncToClient);
				isStarted = true;
			} else {
				Log.i(logTag, "fail to start sync Client, device is running");
			}

		}
		return isStarted;
	}
}
