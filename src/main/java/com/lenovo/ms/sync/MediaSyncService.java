/*
 * Keeps local photos, music, videos and general files in step with a cloud service. On creation
 * the service opens three database helpers and registers for connectivity and user-status
 * broadcasts; one second later it starts a SyncStartTask thread. A sync pass refreshes the local
 * cache database for each media type and reads its added and deleted records. It gathers them in
 * per-type lists and sends them through SyncUpdater in groups of 30, then posts a handler message.
 * A separate pass retries stored failed uploads; the stopped flag, set in onDestroy, cuts every
 * such loop short.
 */
package com.lenovo.ms.sync;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.lenovo.lsf.account.PsAuthenServiceL;
import com.lenovo.lsf.lds.PsServerInfo;
import com.lenovo.ms.sync.cloud.CloudMetadataClient;
import com.lenovo.ms.sync.cloud.SyncUpdater;
import com.lenovo.ms.sync.database.CacheFailedMediaDatabaseHelper;
import com.lenovo.ms.sync.database.CacheLocalFormDatabaseHelper;
import com.lenovo.ms.sync.database.MediaCacheSync;
import com.lenovo.ms.sync.database.SettingsDatabaseHelper;
import com.lenovo.ms.sync.observer.FileSyncObserver;
import com.lenovo.ms.sync.observer.MetaContentObserver;
import com.lenovo.ms.sync.utility.IntHolder;
import com.lenovo.ms.sync.utility.SyncConstants;
import com.lenovo.ms.sync.utility.SyncException;
import com.lenovo.ms.sync.utility.SyncItem;
import com.lenovo.ms.sync.utility.SyncResProxy;
import com.lenovo.ms.sync.utility.SyncUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.Vector;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * Implements Runnable so that onCreate can post the service itself to its handler; run then moves
 * the start-up work onto a new thread instead of the handler's thread.
 */
public class MediaSyncService extends Service implements Runnable {

	/**
	 * Static, so one listener list is shared by every instance; onCreate replaces it with a new
	 * empty Vector, releaseResources clears it, and both notify methods iterate it.
	 */
	static Vector<ISyncListener> callbacks;
	private IntentFilter connectivityFilter;

	/**
	 * The three helpers are obtained through getInstance in onCreate; if any of them throws
	 * SQLiteException, onCreate returns early and the filter, proxy and listener list stay unset.
	 */
	CacheLocalFormDatabaseHelper localCacheDb;
	CacheFailedMediaDatabaseHelper failedMediaDb;
	SettingsDatabaseHelper settingsDb;

	SyncResProxy resProxy;

	/**
	 * At most one timer is live: startFailDbTimer cancels any existing one before scheduling a new
	 * one, and releaseResources cancels it on shutdown.
	 */
	private Timer failDbTimer = null;

	boolean isSyncing = false;
	boolean isScanning = false;

	boolean initialized = false;

	File rootDir;

	int retryCount = 0;

	/**
	 * Set only in onDestroy; every cursor and batch loop checks it, so work stops early and lists
	 * left pending are not flushed.
	 */
	boolean stopped = false;

	// cache structures for mass upload
	Map<FileSyncObserver, String> directoryWatchers = new HashMap<FileSyncObserver, String>();

	/**
	 * Pending batches, one add list and one delete list per type. collectChanges and syncFiles
	 * fill them, flushFullBatch sends a list once it reaches 30 entries, and flushPendingBatch
	 * sends the remainder at the end of a pass.
	 */
	List<SyncItem> photoToAdd = new ArrayList<SyncItem>();
	List<SyncItem> musicToAdd = new ArrayList<SyncItem>();
	List<SyncItem> videoToAdd = new ArrayList<SyncItem>();
	List<SyncItem> fileToAdd = new ArrayList<SyncItem>();
	List<SyncItem> photoToDelete = new ArrayList<SyncItem>();
	List<SyncItem> musicToDelete = new ArrayList<SyncItem>();
	List<SyncItem> videoToDelete = new ArrayList<SyncItem>();
	List<SyncItem> fileToDelete = new ArrayList<SyncItem>();

	MetaContentObserver mediaObserver = null;

	/**
	 * Registered in onCreate together with connectivityFilter and unregistered in releaseResources
	 * only when that filter was created.
	 */
	private final BroadcastReceiver connectivityReceiver = new NetworkChangeReceiver(
			MediaSyncService.this);

	/**
	 * Receives the numbered messages posted by the sync passes, and is also given to directory and
	 * content observers.
	 */
	final Handler handler = new MediaSyncHandler(MediaSyncService.this);

	/**
	 * Returned from every onBind call.
	 */
	private final IMediaSync.Stub binder = new MediaSyncBinder(
			MediaSyncService.this);

	/**
	 * Returns null without creating anything when external storage is not mounted; in that case it
	 * posts message 3 instead, so callers must handle a null directory.
	 */
	File ensureDirectory(String pathName) {
		File dir = null;
		if (SyncUtils.isExternalStorageMounted()) {
			dir = new File(pathName);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		} else {
			handler.sendEmptyMessage(3);
		}
		return dir;
	}

	/**
	 * The first run comes after firstInterval ms, then every 1,800,000 ms, which is 30 minutes;
	 * calling it again restarts the schedule rather than adding a second timer.
	 */
	void startFailDbTimer(long firstInterval) {
		Log.d("MediaSyncService", "startTimerForFailDb");
		if (failDbTimer != null) {
			Log.d("MediaSyncService", "cancel timer");
			failDbTimer.cancel();
			failDbTimer = null;
		}
		failDbTimer = new Timer();
		failDbTimer.schedule(new PeriodicSyncTask(
				MediaSyncService.this),
				firstInterval, 1800000L);
	}

	/**
	 * Recursively starts a FileSyncObserver on every subdirectory below file, passing the shared
	 * directoryWatchers map; file itself gets no observer, and names starting with "." are skipped
	 * along with everything beneath them.
	 */
	private void watchSubdirectories(File file) {
		if (file == null || file.getName().startsWith("."))
			return;
		if (file.isDirectory()) {
			File[] append = file.listFiles();
			if (append != null) {
				for (File entry : append) {
					if (entry.isDirectory()
							&& !entry.getName().startsWith(".")) {
						new FileSyncObserver(MediaSyncService.this, handler,
								entry.getAbsolutePath(), directoryWatchers)
								.startWatching();
						watchSubdirectories(entry);
					}
				}
			}
		}
	}

	/**
	 * Sends metadata and then thumbnails in chunks of at most 30. For example, 65 items go out as
	 * 30, 30 and 5, and the list ends empty. Stopping midway leaves the unsent items in the list.
	 */
	private void uploadInBatches(String type, List<SyncItem> items) {
		if (items != null) {
			while (items.size() > 30 && !stopped) {
				List<SyncItem> tmp = new ArrayList<SyncItem>();
				// subList returns a view backed by items, so clearing tmp after the uploads
				// removes those first 30 entries from items itself.
				tmp = items.subList(0, 30);
				SyncUpdater.updateMetadata(MediaSyncService.this,
						"add", type, tmp, null, "0");
				SyncUpdater.updateThumb(MediaSyncService.this,
						"add", type, tmp, null);
				tmp.clear();
				items.removeAll(tmp);
			}
			if (items.size() > 0 && !stopped) {
				SyncUpdater.updateMetadata(MediaSyncService.this,
						"add", type, items, null, "0");
				SyncUpdater.updateThumb(MediaSyncService.this,
						"add", type, items, null);
				items.clear();
			}
		}
	}

	/**
	 * For one media type, turns the cache database's added and deleted records, read by their
	 * "_data" path, into SyncItems. It queues them in that type's lists and flushes every full
	 * batch of 30 while reading. If not stopped, it then flushes the rest and posts message 1. Any
	 * exception is only logged, and both cursors are always closed.
	 */
	private void collectChanges(String type, boolean needQuery) {
		Cursor cotoadd = null;
		Cursor codeleted = null;
		long start = System.currentTimeMillis();
		try {
			cotoadd = localCacheDb.queryAddedRecords(type);
			if (cotoadd != null) {
				if (cotoadd.getCount() > 0) {
					Log.d("MediaSyncService", type + ",TOADD "
							+ cotoadd.getCount());
					while (cotoadd.moveToNext() && !stopped) {
						String file = cotoadd
								.getString(cotoadd
										.getColumnIndex("_data"));
						MediaCacheSync.MediaCacheEntry cacheEntry = MediaCacheSync
								.createCacheEntry(MediaSyncService.this, type,
										new File(file),
										"add_or_update");
						// Only photo, music and video have lists here; for any other type the
						// entry is created but never queued.
						if ("photo".equals(type)) {
							photoToAdd.add(cacheEntry.fileInfo);
						} else if ("music".equals(type)) {
							musicToAdd.add(cacheEntry.fileInfo);
						} else if ("video".equals(type)) {
							videoToAdd.add(cacheEntry.fileInfo);
						}
						// Checked after each row, so a list never grows past 30 before it is sent.
						flushFullBatch(type);
					}
				}
			}

			codeleted = localCacheDb.queryDeletedRecords(type);
			if (codeleted != null) {
				if (codeleted.getCount() > 0) {
					Log.d("MediaSyncService", type + ",TODEL "
							+ codeleted.getCount());
					while (codeleted.moveToNext() && !stopped) {
						String file = codeleted
								.getString(codeleted
										.getColumnIndex("_data"));
						MediaCacheSync.MediaCacheEntry cacheEntry = MediaCacheSync
								.createCacheEntry(MediaSyncService.this, type,
										new File(file),
										"delete");
						if ("photo".equals(type)) {
							photoToDelete.add(cacheEntry.fileInfo);
						} else if ("music".equals(type)) {
							musicToDelete.add(cacheEntry.fileInfo);
						} else if ("video".equals(type)) {
							videoToDelete.add(cacheEntry.fileInfo);
						}
						flushFullBatch(type);
					}
				}
			}

			// The tail is skipped when stopped, so no message 1 is posted for an interrupted pass.
			if (!stopped) {
				flushPendingBatch(type, needQuery);
				Message msg = handler.obtainMessage(1);
				// The message carries type and flag joined by a colon, for example "photo:false"
				// when called from UploadTask.
				msg.obj = type + ":" + needQuery;
				handler.sendMessage(msg);
			}
		} catch (Exception ex) {
			Log.e("MediaSyncService", String.valueOf(ex.getMessage()));
		} finally {
			if (cotoadd != null) {
				cotoadd.close();
			}
			if (codeleted != null) {
				codeleted.close();
			}
		}
		Log.d("MediaSyncService", type + ",search ToAdd/ToDel takes time "
				+ (System.currentTimeMillis() - start));
	}

	/**
	 * Synchronized on the service, so a full media pass cannot overlap syncFiles, flushFullBatch
	 * or another pass that uses the same lists. Photo, music and video each go through
	 * syncMediaToLocalDb and then collectChanges, in that order.
	 */
	private synchronized void syncAllMedia(boolean needQuery) {
		// The upload status is marked true and message 7 is posted before any work starts, so
		// listeners see the pass begin even if nothing is found.
		settingsDb.updateUploadStatus(true);
		Message msg = handler.obtainMessage(7);
		handler.sendMessage(msg);

		MediaCacheSync.syncMediaToLocalDb(MediaSyncService.this,
				"photo");
		collectChanges("photo", needQuery);

		MediaCacheSync.syncMediaToLocalDb(MediaSyncService.this,
				"music");
		collectChanges("music", needQuery);

		MediaCacheSync.syncMediaToLocalDb(MediaSyncService.this,
				"video");
		collectChanges("video", needQuery);
	}

	/**
	 * Asks the cloud for this user's clean status; any protocol, sync, IO or JSON error is printed
	 * and the result stays false.
	 */
	boolean isCloudDataCleared(Context context) {
		String baseUrl = null;
		try {
			baseUrl = PsServerInfo.queryServerUrl(context,
					SyncConstants.fileServiceCode);
		} catch (RuntimeException e) {
			Log.e("MediaSyncService", e.getMessage(), e);
		}
		CloudMetadataClient client = new CloudMetadataClient(context, baseUrl);
		String userName = SyncUtils.getUserName(context);
		boolean status = false;
		try {
			status = client.getCleanStatus(userName);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (SyncException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Same add/delete collection as collectChanges, but for the "file" type, which uses
	 * updateFileData instead of metadata and thumbnail calls. It always reports with needQuery
	 * true as "file:true".
	 */
	private synchronized void syncFiles() {
		long start = System.currentTimeMillis();

		Cursor fileToAdd = null;
		Cursor fileToDelete = null;

		try {
			// file
			fileToAdd = localCacheDb.queryAddedRecords("file");
			if (fileToAdd != null) {
				if (fileToAdd.getCount() > 0) {
					Log.d("MediaSyncService", "file,TOADD "
							+ fileToAdd.getCount());
					while (fileToAdd.moveToNext() && !stopped) {
						String file = fileToAdd
								.getString(fileToAdd
										.getColumnIndex("_data"));
						MediaCacheSync.MediaCacheEntry cacheEntry = MediaCacheSync
								.createCacheEntry(MediaSyncService.this, "file",
										new File(file),
										"add_or_update");

						// The local cursors shadow the list fields of the same names, so the lists
						// must be reached through this.
						this.fileToAdd.add(cacheEntry.fileInfo);
						flushFullBatch("file");
					}
				}
			}

			fileToDelete = localCacheDb.queryDeletedRecords("file");
			if (fileToDelete != null) {
				if (fileToDelete.getCount() > 0) {
					Log.d("MediaSyncService", "file,TODEL "
							+ fileToDelete.getCount());
					while (fileToDelete.moveToNext() && !stopped) {
						String file = fileToDelete
								.getString(fileToDelete
										.getColumnIndex("_data"));
						MediaCacheSync.MediaCacheEntry cacheEntry = MediaCacheSync
								.createCacheEntry(MediaSyncService.this, "file",
										new File(file),
										"delete");

						this.fileToDelete.add(cacheEntry.fileInfo);
						flushFullBatch("file");
					}
				}
			}

			if (!stopped) {
				flushPendingBatch("file", true);

				Message msg = handler.obtainMessage(1);
				msg.obj = "file:true";
				handler.sendMessage(msg);
			}
		} catch (Exception ex) {
			Log.i("MediaSyncService", String.valueOf(ex.getMessage()));
		} finally {
			if (fileToAdd != null) {
				fileToAdd.close();
			}

			if (fileToDelete != null) {
				fileToDelete.close();
			}
		}
		Log.d("MediaSyncService", "syncFile2Cloud takes time "
				+ (System.currentTimeMillis() - start));
	}

	/**
	 * Replays failed uploads stored in failedMediaDb, then purges the rows whose reload_status is
	 * "1". Message 6 is posted after the first phase unless stopped, even when the query failed or
	 * found nothing.
	 */
	void retryFailedUploads(Context context) {
		Cursor fail = null;
		try {
			fail = failedMediaDb.queryFailedRecords();

			if (fail != null && fail.getCount() > 0) {
				Log.i("MediaSyncService",
						"FailDb count is " + String.valueOf(fail.getCount()));
				// The token and user name are fetched once, before the loop, and reused for every
				// row.
				String newst = PsAuthenServiceL.getStData(context,
						SyncConstants.serverHost, false);
				String userName = SyncUtils.getUserName(context);
				settingsDb.updateUploadStatus(true);
				Message msg = handler.obtainMessage(7);
				handler.sendMessage(msg);
				IntHolder sb = null;
				while (fail.moveToNext() && !stopped) {
					Log.d("MediaSyncService", "fail cursor position "
							+ fail.getPosition());
					int id = fail.getInt(fail.getColumnIndex("_id"));
					String mimetype = fail.getString(fail
							.getColumnIndex("last_data_type"));
					String json = fail.getString(fail
							.getColumnIndex("last_json"));
					int thumb = fail.getInt(fail
							.getColumnIndex("is_with_thumbnail"));
					// Rows with a null last_json are skipped and stay in the table.
					if (json != null) {
						try {
							String baseUrl = PsServerInfo.queryServerUrl(
									context, SyncConstants.fileServiceCode);
							CloudMetadataClient client = new CloudMetadataClient(
									context, baseUrl);
							// The endpoint is chosen by type: "file" uses updateFileData, "dir"
							// uses uploadRename, any other type uses updateMetadata when
							// is_with_thumbnail is 0. Otherwise updateThumbnail is sent to the
							// record-service server.
							if ("file".equals(mimetype)) {
								sb = client.updateFileData(json, mimetype, "0",
										newst, userName, null);
							} else if ("dir".equals(mimetype)) {
								sb = client.uploadRename(json, "file", "0",
										newst, userName, "dir", null, null, null);
							} else if (thumb == 0) {
								sb = client.updateMetadata(json, mimetype, "0",
										newst, userName, null);
							} else {
								String recordServer = PsServerInfo
										.queryServerUrl(context,
												SyncConstants.recordServiceCode);
								CloudMetadataClient taClient = new CloudMetadataClient(
										context, recordServer);
								sb = taClient.updateThumbnail(json, mimetype,
										userName, newst, null);
							}
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (SyncException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							// A row is deleted only when the call returned a holder whose value is
							// 0. sb is reset after a delete so the next row cannot reuse that
							// success.
							if (sb != null && sb.getValue() == 0) {
								failedMediaDb.deleteRecord(id);
								sb = null;
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (fail != null) {
				fail.close();
			}
			if (!stopped) {
				Message msg = handler.obtainMessage(6);
				handler.sendMessage(msg);
			}
		}

		Cursor reloadSuccess = null;
		try {
			// Second phase: deletes every row whose reload_status equals "1", regardless of what
			// happened in the loop above.
			reloadSuccess = failedMediaDb.queryReloadStatus(
					new String[] { "reload_status",
							"_id" }, "reload_status = ? ",
					new String[] { "1" });

			if (reloadSuccess != null && reloadSuccess.getCount() > 0) {
				Log.i("MediaSyncService", "reloadSuccess.getCount is "
						+ String.valueOf(reloadSuccess.getCount()));
				while (reloadSuccess.moveToNext()) {
					int id = reloadSuccess.getInt(reloadSuccess
							.getColumnIndex("_id"));
					failedMediaDb.deleteRecord(id);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (reloadSuccess != null) {
				reloadSuccess.close();
			}
		}
	}

	/**
	 * Walks the tree depth-first and hands each regular file to MediaCacheSync.updateFileEntry. A
	 * name starting with "." ends the walk for that entry, so hidden directories are not entered,
	 * and a null listFiles result is ignored.
	 */
	void recordFiles(File file) {
		if (file == null) {
			return;
		}

		// ignore the file or directory whose name start with "."
		if (file.getName().startsWith(".")) {
			return;
		}

		if (file.isDirectory()) { // resurse into the directory
			File[] append = file.listFiles();
			if (append != null) {
				for (File entry : append) {
					recordFiles(entry);
				}
			}
		} else {
			MediaCacheSync.updateFileEntry(MediaSyncService.this, file);
		}
	}

	/**
	 * A RemoteException from one listener is printed and does not stop delivery to the others.
	 */
	void notifyCallbacks(String path) {
		for (ISyncListener callback : callbacks) {
			try {
				callback.onPathChanged(path);
			} catch (RemoteException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Sends everything still queued for one type at the end of a pass. Adds for media types go
	 * through uploadInBatches, so they stay in chunks of 30, while deletes and file lists go out
	 * in a single call. needQuery is not read here.
	 */
	private void flushPendingBatch(String type, boolean needQuery) {

		if ("photo".equals(type)) {
			if (!photoToAdd.isEmpty()) {
				uploadInBatches("photo", photoToAdd);
				photoToAdd.clear();
			}
			if (!photoToDelete.isEmpty()) {
				SyncUpdater.updateMetadata(MediaSyncService.this,
						"delete", "photo",
						photoToDelete, null, "0");
				photoToDelete.clear();
			}
		} else if ("music".equals(type)) {
			if (!musicToAdd.isEmpty()) {
				uploadInBatches("music", musicToAdd);
				musicToAdd.clear();
			}
			if (!musicToDelete.isEmpty()) {
				SyncUpdater.updateMetadata(MediaSyncService.this,
						"delete", "music",
						musicToDelete, null, "0");
				musicToDelete.clear();
			}
		} else if ("video".equals(type)) {
			if (!videoToAdd.isEmpty()) {
				uploadInBatches("video", videoToAdd);
				videoToAdd.clear();
			}
			if (!videoToDelete.isEmpty()) {
				SyncUpdater.updateMetadata(MediaSyncService.this,
						"delete", "video",
						videoToDelete, null, "0");
				videoToDelete.clear();
			}
		} else if ("file".equals(type)) {
			if (!fileToAdd.isEmpty()) {
				SyncUpdater.updateFileData(MediaSyncService.this,
						"add_or_update", fileToAdd, null, "0");
				fileToAdd.clear();
			}
			if (!fileToDelete.isEmpty()) {
				SyncUpdater.updateFileData(MediaSyncService.this,
						"delete", fileToDelete, null, "0");
				fileToDelete.clear();
			}
		}
	}

	/**
	 * Observers are unregistered on a separate thread, and the listener list is cleared. The timer
	 * is cancelled and the three database helpers are closed.
	 */
	private synchronized void releaseResources() {
		ObserverUnregisterThread thread = new ObserverUnregisterThread(
				MediaSyncService.this);
		thread.start();

		if (callbacks != null) {
			callbacks.clear();
		}

		// connectivityFilter is assigned only on the onCreate path that also registers the
		// receiver, so it shows whether unregistering is needed.
		if (connectivityReceiver != null && connectivityFilter != null) {
			unregisterReceiver(connectivityReceiver);
		}

		if (failDbTimer != null) {
			Log.d("MediaSyncService", "timer cancel");
			failDbTimer.cancel();
			failDbTimer = null;
		}

		if (localCacheDb != null) {
			localCacheDb.close();
		}
		if (failedMediaDb != null) {
			failedMediaDb.close();
		}
		if (settingsDb != null) {
			settingsDb.close();
		}
	}

	/**
	 * Runs the media pass first, then records the files under folder. syncFiles comes last so it
	 * reads the added and deleted file records from localCacheDb after recordFiles has walked the
	 * folder.
	 */
	void scanAndSync(File folder) {
		syncAllMedia(true);
		recordFiles(folder);
		syncFiles();
	}

	/**
	 * Flushes a type's add or delete list only once it holds at least 30 entries. Because it is
	 * called after every row, a list is normally sent at exactly 30: 65 photos leave at 30, 60,
	 * then 5 via flushPendingBatch.
	 */
	private synchronized void flushFullBatch(String type) {
		if ("photo".equals(type)) {
			if (photoToAdd.size() >= 30) {
				uploadInBatches("photo", photoToAdd);
				photoToAdd.clear();
			}
			if (photoToDelete.size() >= 30) {
				SyncUpdater.updateMetadata(MediaSyncService.this,
						"delete", "photo",
						photoToDelete, null, "0");

				photoToDelete.clear();
			}
		} else if ("music".equals(type)) {
			if (musicToAdd.size() >= 30) {
				uploadInBatches("music", musicToAdd);
				musicToAdd.clear();
			}
			if (musicToDelete.size() >= 30) {
				SyncUpdater.updateMetadata(MediaSyncService.this,
						"delete", "music",
						musicToDelete, null, "0");

				musicToDelete.clear();
			}
		} else if ("video".equals(type)) {
			if (videoToAdd.size() >= 30) {
				uploadInBatches("video", videoToAdd);
				videoToAdd.clear();
			}
			if (videoToDelete.size() >= 30) {
				SyncUpdater.updateMetadata(MediaSyncService.this,
						"delete", "video",
						videoToDelete, null, "0");

				videoToDelete.clear();
			}
		} else if ("file".equals(type)) {
			if (fileToAdd.size() >= 30) {
				SyncUpdater.updateFileData(MediaSyncService.this,
						"add_or_update", fileToAdd, null, "0");
				fileToAdd.clear();
			}
			if (fileToDelete.size() >= 30) {
				SyncUpdater.updateFileData(MediaSyncService.this,
						"delete", fileToDelete, null, "0");

				fileToDelete.clear();
			}
		}
	}

	final void notifySyncFinished() {
		for (ISyncListener callback : callbacks) {
			try {
				callback.onSyncFinished();
			} catch (RemoteException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Registers with notifyForDescendants set to true, so changes below uri are reported too. Each
	 * call replaces the mediaObserver reference.
	 */
	public void registerMediaObserver(Uri uri) {
		mediaObserver = new MetaContentObserver(handler);
		getContentResolver().registerContentObserver(uri, true, mediaObserver);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("MediaSyncService", "onCreate");
		Log.d("MediaSyncService", "onCreate############"
				+ Thread.currentThread());
		// Posted before the databases are opened, so run is still scheduled when onCreate returns
		// early after an SQLiteException.
		this.handler.postDelayed(this, 1000L);
		try {
			localCacheDb = CacheLocalFormDatabaseHelper.getInstance(this);
			failedMediaDb = CacheFailedMediaDatabaseHelper.getInstance(this);
			settingsDb = SettingsDatabaseHelper.getInstance(this);
		} catch (SQLiteException ex) {
			Log.e("MediaSyncService", ex.toString(), ex);
			return;
		}

		resProxy = new SyncResProxy(this);
		connectivityFilter = new IntentFilter();
		connectivityFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		connectivityFilter.addAction("android.intent.action.LENOVOUSER_STATUS");
		registerReceiver(connectivityReceiver, connectivityFilter);
		callbacks = new Vector<ISyncListener>();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("MediaSyncService", "MediaSyncService is destroy");
		// Set before releasing resources so that running loops see it and stop instead of using
		// closed databases.
		stopped = true;
		releaseResources();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.i("MediaSyncService", "MediaSyncService is start");
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void run() {
		Log.i("MediaSyncService", "start to sync media");
		Thread startTask = new Thread(new SyncStartTask(
				MediaSyncService.this));
		startTask.start();
	}

	/**
	 * Runs a media pass in the background with needQuery false; it does not scan directories or
	 * sync general files.
	 */
	class UploadTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			Log.d("MediaSyncService", "AsyncUpload, doInBackground");
			syncAllMedia(false);
			return null;
		}
	}
}
