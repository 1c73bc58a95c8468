/*
 * Coordinates media sync for one configured device at a time. configure stores the device, account
 * and media type, and resyncCurrentType then starts a worker or reuses one that is still running.
 * Full media workers run on a 12-thread scheduled executor and are tracked in the static workers
 * map under "deviceId,mediaType", with their start times in workerTimes. Switching to another
 * device, or registering more than 12 workers, cancels everything. Thumbnail and stale-item work
 * is wrapped in Task objects and scheduled outside the executor, sharing one progress tracker.
 * configure must run before any sync call, because worker creation dereferences deviceInfo and
 * startSync compares currentType.
 */
package com.android.gallery3d.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.gallery3d.service.threadpool.OwnerLock;
import com.android.gallery3d.service.threadpool.SimpleTaskQueue;
import com.android.gallery3d.service.threadpool.Task;
import com.android.gallery3d.service.threadpool.TaskQueueFactory;
import com.android.gallery3d.service.threadpool.ThreadPoolEx;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class SyncManager implements SyncWorker.StatusListener, SyncListener {

	/**
	 * Fallback worker for media types that createWorker does not recognise; it passes the literal
	 * "unkown" as its media type and runs the base worker unchanged.
	 */
	class DefaultSyncWorker extends SyncWorker {

		public DefaultSyncWorker(Context context, DeviceInfo devInfo,
				String token, String serverUrl,
				String accountServerUrl, String accountId, boolean useAccountAuth) {
			super(context, devInfo, "unkown", token, serverUrl,
					accountServerUrl, accountId, useAccountAuth);
		}

		@Override
		public void run() {
			super.run();
		}
	}

	/**
	 * Names threads "<threadName>-0", "<threadName>-1" and so on from an atomic counter, so
	 * concurrent creation never repeats a suffix; the factory itself is handed to PriorityThread.
	 */
	public class NamedThreadFactory implements ThreadFactory {
		int priority;
		private String threadName;
		final int poolSize = 12;

		private AtomicInteger counter = new AtomicInteger();

		public NamedThreadFactory(String threadName, int priority) {
			this.threadName = threadName;
			this.priority = priority;

		}

		@Override
		public Thread newThread(Runnable r) {
			PriorityThread thread = new PriorityThread(this, r, this.threadName
					+ '-' + counter.getAndIncrement());
			return thread;
		}
	}

	class RejectedTaskHandler implements RejectedExecutionHandler {

		@Override
		public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {

			// Reads currentType and mediaType when the rejection happens, so the error names
			// whatever device and media type are configured at that moment, with code 12.
			SyncUtils.sendSyncError(context, currentType,
					12, mediaType);

		}

	}

	/**
	 * Built when the class loads, so the constructor's executor and pool setup run once, on that
	 * first use.
	 */
	private static SyncManager INSTANCE = new SyncManager();
	/**
	 * Static and shared by every SyncManager; entries are added in startWorker and removed by
	 * cancelSync and onStatus.
	 */
	private static ConcurrentHashMap<String, SyncWorker> workers = new ConcurrentHashMap<String, SyncWorker>();
	/**
	 * Returned as the live map by getSyncTimes, so callers see later updates and clears.
	 */
	private static ConcurrentHashMap<String, Long> workerTimes = new ConcurrentHashMap<String, Long>();
	private OwnerLock progressTracker = new OwnerLock();
	SimpleTaskQueue syncLogger = TaskQueueFactory.createTaskQueue();

	private String currentType = null;
	/**
	 * Holds the device id from before the last configure call; startSync compares it with
	 * currentType to detect a device switch.
	 */
	private String previousType = null; //当前工作区上一个Type

	private DeviceInfo deviceInfo = null;
	private String userId = null;
	private String cloudId = null;
	private String token = null;
	private boolean fromCloud = false; // True if syncing from cloud


	private String previousMediaType = "unkown";


	/**
	 * Used both in the worker map key and in error broadcasts.
	 */
	private String mediaType = "unkown";

	private Context context = null;
	private String deviceId = null;
	private String deviceType = null;

	private ScheduledThreadPoolExecutor executor;
	private final String threadName = "RCPThreadFacorty";
	private final int threadPriority = 0;
	private final String cancelAllKey = "cancelAll";
	private RejectedTaskHandler rejectionHandler = new RejectedTaskHandler();

	private Handler handler = null;

	public static SyncManager getInstance() {
		return INSTANCE;
	}

	/**
	 * ThreadPoolEx is set up with 5 threads and fed from syncLogger, the same queue that
	 * cancelSync, startSingleSync and stopLogging clear.
	 */
	public SyncManager() {
		handler = new SyncMessageHandler(this);
		executor = createExecutor();
		ThreadPoolEx.initialize(5);
		ThreadPoolEx.setTaskSource(syncLogger);
	}

	/**
	 * The event's eventType becomes the task priority; each call builds a new worker, so repeated
	 * events schedule repeated tasks.
	 */
	private void runSyncTask(SyncEvent evt) {
		SyncWorker worker = new ThumbnailSyncWorker(context, deviceInfo,
				token, deviceInfo.getTargetUrl(), cloudId, userId, fromCloud, evt);
		worker.setProgressTracker(progressTracker);
		final Task t = new Task(worker);

		t.setPriority(evt.eventType);
		t.schedule();

	}

	/**
	 * A null key, which joinKeys returns when the device or media type is missing, cancels
	 * nothing, not even the queued tasks.
	 */
	private void cancelSync(String key) {
		if (key != null) {
			// Queued tasks are dropped before any worker is flagged.
			syncLogger.clear();
			// Just some house cleaning here for cancel or deletes.
			Log.i("SyncDebug", "cancel syncworker key:" + key);

			// Cancel-all flags every worker and empties both maps; a single key removes only that
			// worker and leaves its start time in workerTimes.
			if (cancelAllKey.equals(key)){
				for (SyncWorker v : workers.values()){
					v.setCancelled(true);
				}
				workers.clear();
				workerTimes.clear();
			} else if (workers.containsKey(key)){
				workers.get(key).setCancelled(true);
				workers.remove(key);
			}
		}
	}

	private void runSyncTaskOnThread(SyncEvent evt) {
		SyncWorker worker = new ThumbnailSyncWorker(context, deviceInfo,
				token, deviceInfo.getTargetUrl(), cloudId, userId, fromCloud, evt);
		worker.setProgressTracker(progressTracker);
		final Task t = new Task(worker);

		t.setPriority(evt.eventType);
		t.schedule();

	}

	/**
	 * key is the media type to sync. Unless this is the first configure, exactly one branch runs:
	 * a device change or a matching device.
	 */
	private void startSync(String key) {
		// Device changed since the previous configure: all workers are cancelled and previousType
		// is moved forward, so the next call takes the second branch.
		if(previousType != null && !currentType.equals(previousType)){
			cancelSyncType(true, "allType");
			previousType = currentType;
			if(!cancelIfOverLimit()){
				startWorker(key);
			}
		}else if(previousType == null || currentType.equals(previousType)){
			// For device "d1" and key "photo" this gives "d1,photo", the same key startWorker
			// registers under, provided key equals mediaType.
			String workerKey = SyncUtils.joinKeys(currentType, key);
			if (workerKey == null){
				SyncUtils.sendSyncError(context, currentType, 11, mediaType);
			} else {
				final SyncWorker worker = workers.get(workerKey);
				// A live, uncancelled worker already covers this pair, so a finish broadcast is
				// sent instead of starting a duplicate.
				if (worker != null && !worker.cancelled){
					SyncUtils.sendSyncFinish(context, currentType, deviceInfo.alias, key,
							SyncUtils.deviceTypeName(deviceInfo.deviceType), fromCloud);

				} else {
					if (!cancelIfOverLimit()) {
						startWorker(key);
					}
				}

			}
		}
	}

	/**
	 * The worker class is chosen from key, but it is registered under currentType and mediaType.
	 */
	private void startWorker(String key){
		final SyncWorker worker = createWorker(key);
		key = SyncUtils.joinKeys(currentType, mediaType);
		if (key == null) {
			SyncUtils.sendSyncError(context, currentType, 11, mediaType);
		} else {
			workers.put(key, worker);
			// Start times are kept under the media store type name.
			if("photo".equals(mediaType)){
				// Start times are keyed by media store type names: with currentType "d1", photo
				// gives "d1,images" and music gives "d1,audio". Any other media type keeps
				// "d1,<mediaType>".
				key = SyncUtils.joinKeys(currentType, "images");
			} else if("video".equals(mediaType)){
				key = SyncUtils.joinKeys(currentType, "video");
			}else if("music".equals(mediaType)){
				key = SyncUtils.joinKeys(currentType, "audio");
			}
			if(workerTimes.contains(key)){
				workerTimes.replace(key, worker.startTime);
			} else {
				workerTimes.put(key, worker.startTime);
			}
			// The worker is registered before it is handed to the executor, so a status report
			// from a fast worker finds it in the map.
			executor.execute(worker);
		}
	}

	/**
	 * Only music and photo workers register this manager as a listener here, so only they can
	 * remove themselves through onStatus.
	 */
	private SyncWorker createWorker(String type) {
		SyncWorker worker = null;
		if ("video".equals(type)) {
			worker = new VideoSyncWorker(context, deviceInfo,
					token, deviceInfo.getTargetUrl(), cloudId, userId, fromCloud);
		} else if ("music".equals(type)) {
			worker = new MusicSyncWorker(context, deviceInfo,
					deviceInfo.getTargetUrl(), userId, token, cloudId, fromCloud);
			worker.addListener(this);
		} else if ("photo".equals(type)) {
			worker = new PhotoSyncWorker(context, deviceInfo,
					token, deviceInfo.getTargetUrl(), cloudId, userId, fromCloud);
			worker.addListener(this);
		} else {// default sync worker will sync all media
			worker = new DefaultSyncWorker(context, deviceInfo,
					token, deviceInfo.getTargetUrl(), cloudId, userId, fromCloud);
		}

		return worker;
	}

	/**
	 * Returns the existing executor if one is set; a rejected task triggers rejectionHandler
	 * instead of an exception.
	 */
	private ScheduledThreadPoolExecutor createExecutor() {
		if (executor == null){
			executor = new ScheduledThreadPoolExecutor(12,
					new NamedThreadFactory(threadName, 10), rejectionHandler);
			// A keep-alive of zero lets threads above the core size of 12 end as soon as they go
			// idle.
			executor.setKeepAliveTime(0, TimeUnit.MILLISECONDS);
		}
		return executor;
	}

	/**
	 * Cancels all syncs when more workers are registered than the pool holds.
	 *
	 * @return whether workers.size is greater than max
	 */
	private boolean cancelIfOverLimit(){
		boolean cancelled = false;
		// Strictly greater, so the 13th registered worker triggers an error broadcast with code 12
		// and a full cancel.
		if (workers.size() > 12){
			SyncUtils.sendSyncError(context, currentType, 12, mediaType);
			this.cancelSyncType(true, "allType");
			cancelled = true;
		}
		return cancelled;
	}

	/**
	 * Stores the device, media type and account settings for the next sync.
	 * The previous device id and media type are remembered.
	 */
	public void configure(Context context, DeviceInfo device, String media,
			String deviceId, String userId,  
			String cloudId, String token, boolean fromCloud) {
		this.deviceInfo = device;
		// currentType is shifted into previousType before being replaced, which is what lets
		// startSync notice a device switch.
		this.previousType = currentType;
		this.currentType = device.deviceId;
		this.previousMediaType = mediaType;
		this.mediaType = media;
		this.context = context;
		this.userId = userId;
		this.cloudId = cloudId;
		this.token = token;
		this.fromCloud = fromCloud;
		this.deviceId = deviceId;
		this.deviceType = device.alias;
		SyncWorker.setListener(this);
	}

	void onStart(SyncEvent evt) {
		runSyncTask(evt);
	}

	void onFinish(SyncEvent evt) {
		runSyncTaskOnThread(evt);
	}

	@Override
	public void onEvent(SyncEvent evt) {
		// Message code 1 carries the event; the Handler delivers it on its own looper thread
		// instead of the worker's thread.
		Message msg=handler.obtainMessage(1, evt);
		handler.sendMessage(msg);
	}

	/**
	 * Clears queued priority work first, then schedules one StaleItemWorker for path at priority
	 * 2.
	 */
	public void startSingleSync(String path) {
		SyncWorker worker = null;
		syncLogger.clearPriority();
		worker = new StaleItemWorker(context, deviceInfo, token, deviceInfo.getTargetUrl(), cloudId, userId, fromCloud, path);
		final Task t = new Task(worker);
		t.setPriority(2);
		t.schedule();
	}

	@Override
	public void onStatus(String deviceId, String type) {
		String key = SyncUtils.joinKeys(deviceId, type);
		if (key != null) {
			SyncWorker worker = workers.remove(key);
			if (worker != null) {
				worker.removeListener(this);
			}
		}
	}

	/**
	 * The literal "allType" cancels every worker; any other value cancels only the worker for the
	 * current device and media type.
	 */
	public void cancelSyncType(boolean delete, String syncType) {
		if ("allType".equals(syncType)){
			cancelSync(cancelAllKey);
		}
		else {
			cancelSync(SyncUtils.joinKeys(currentType, mediaType));
		}
	}

	public boolean resyncCurrentType() {
		startSync(mediaType);
		return true;
	}

	/**
	 * Keys follow the media store names used in startWorker, for example "d1,images".
	 */
	public ConcurrentHashMap<String, Long> getSyncTimes(){
		return workerTimes;
	}

	public void stopLogging(){
		syncLogger.clearPriority();
	}

}
