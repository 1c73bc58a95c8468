/*
 * Runs a media backup from this device to a PC as an Android service driven by intents, talking to
 * the PC through the runtime messaging client. onStartCommand dispatches on the intent action: the
 * send action builds a start-sync request for one batch of media ids and sends it, a startsync
 * reply starts a 20 second progress poll, and a 180 second one-shot alarm acts as a timeout.
 * Replies from the PC arrive through MagicListener, which forwards them back to this service as
 * intents, and receiveCloudMessage parses them. Progress replies add to a completed size kept in
 * per-PC shared preferences, and each finished batch makes the service send itself the send action
 * again until that size equals the total. Static task ids and flags carry state between intent
 * calls and are cleared on finish, cancel, timeout or disconnect.
 */
package com.lenovo.ms.backup.background;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.lenovo.ms.backup.SyncDeviceManager;
import com.lenovo.ms.backup.SyncEventDispatcher;
import com.lenovo.ms.backup.SyncRestartAutoSyncTimerManager;
import com.lenovo.ms.backup.SyncSettings;
import com.lenovo.ms.backup.core.AppConstant;
import com.lenovo.ms.backup.core.MagicShareServerManager;
import com.lenovo.ms.backup.core.SyncDataHelper;
import com.lenovo.ms.backup.core.SyncProgressInfo;
import com.lenovo.ms.backup.core.SyncRequests;
import com.lenovo.ms.backup.core.SyncTaskState;
import com.lenovo.ms.magicruntime.api.DeviceInfo;
import com.lenovo.ms.magicruntime.api.MagicRuntime;
import com.lenovo.ms.magicruntime.api.MagicApi;
import com.lenovo.ms.magicruntime.api.impl.DeviceInfoImpl;
import com.lenovo.ms.reaper.LpsReaper;
import com.lenovo.ms.reaper.UMengBackupReaper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request goes out through runtimeClient, which the send methods connect lazily if it is
 * null. Replies come back through startService calls to this same class.
 */
public class BackUpCloudService extends Service {
	/**
	 * Set by sendCancelBackup to the task being cancelled, so that a later cancel_response can be
	 * matched against it.
	 */
	public static String previousTaskId = null;
	/**
	 * Id of the running task: a millisecond timestamp set in buildMsgBody. Null means no task, and
	 * progress replies are then ignored.
	 */
	public static String currentTaskId = null;
	/**
	 * True when no run is active. The send action clears it only for the first batch of a run, so
	 * the device state is set once per run and not again for each follow-up batch.
	 */
	private static boolean canStartSync = true;
	/**
	 * Lets only the first matching cancel_response reset the counts. A successful start sets it
	 * again.
	 */
	private static boolean cancelAllowed = true;
	/**
	 * Taken from the first send intent of a run. Follow-up batch intents carry no startSyncTime
	 * extra, so this value is kept, and the reported sync time counts from the first batch.
	 */
	private long startSyncTime = 0L;
	private MagicApi runtimeClient;
	private final IBinder binder = new ServiceBinder(this);
	/**
	 * Position in the comma-separated id list that is sent as one batch. buildMsgBody sets it to 0
	 * before each media type.
	 */
	private int mediaIndex = 0;

	/**
	 * Counts idle progress replies (nothing moved, state 5) since the last reset. Six of them end
	 * the task.
	 */
	private int idleRounds = 0;
	/**
	 * A single map, reused across tasks, that maps the current task id to the ids sent in that
	 * batch and "type" to the media type.
	 */
	private Map<String, String> onceMediaParams = new HashMap<String, String>();
	private List<Map<String, String>> onceMediaList = null;
	/**
	 * PC device id taken from the latest send intent or reply. The alarm-driven actions use it
	 * because their intents carry no device id.
	 */
	static String pcDeviceId = null;

	/**
	 * Stores only a name and an ID. The other
	 * members return fixed values.
	 */
	class MagicListener implements DeviceInfo.ItemListener {

		/**
		 * Set before the listener is passed to addDeviceInfo or removeDeviceInfo, together with
		 * id.
		 */
		private String name;

		private String id;

		@Override
		public String getName() {
			return name;
		}

		@Override
		public MagicRuntime.OnlineState getState() {
			return null;
		}

		@Override
		public void setName(String name) {
			this.name = name;
		}

		@Override
		public void setState(MagicRuntime.OnlineState state) {
		}

		@Override
		public String getId() {
			return id;
		}

		@Override
		public void setId(String id) {
			this.id = id;
		}

		@Override
		public void setAddress(String address) {
		}

		@Override
		public String getAddress() {
			return null;
		}

		@Override
		public String getVersion() {
			return null;
		}

		@Override
		public boolean isLocal() {
			return false;
		}

		@Override
		public void onItemAdded(String from, String body, String itemType) {

		}

		/**
		 * The runtime reports incoming PC messages through this callback. The body is passed on as
		 * a service intent, so it is handled in onStartCommand and not on the runtime's caller.
		 */
		@Override
		public void onItemRemoved(String from, String body, String itemType) {
			Log.d("BackUpCloudService", "onNotify , time : " + new Date(System.currentTimeMillis()).toLocaleString()
					+ ", deviceId : " + from + " , body : " + body);

			Intent intent = new Intent();
			intent.setClass(AppConstant.getApplicationContext(), BackUpCloudService.class);
			intent.setAction("backup_cloud_recv_forpc_action");
			intent.putExtra("body", body);
			AppConstant.getApplicationContext().startService(intent);
		}
	}

	/**
	 * Starts or cancels the repeating progress poll. The PendingIntent is matched by its action,
	 * so cancelling with start false finds the alarm set earlier even though it uses the same
	 * request code 0 as the connection monitor.
	 */
	private void scheduleProgressAlarm(int millis, boolean start) {
		Intent intent = new Intent(this, BackUpCloudService.class);
		intent.setAction("backup_cloud_get_progr_topc_action");
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		if (start) {
			// The first trigger is given as a fixed RTC time of 1000 ms, not as the current time
			// plus an offset.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, 1000L, millis, pendingIntent);
		} else {
			alarmManager.cancel(pendingIntent);
		}
	}

	/**
	 * Removes the listener by building one with the same name and id that were registered, then
	 * stops the server and drops the client. The next send method will reconnect it. Failures are
	 * only printed.
	 */
	private void unregisterMagicClient() {
		try {
			if (runtimeClient != null) {
				MagicListener listener = new MagicListener();
				listener.setName("magicbackup");
				listener.setId("homesync_client");
				runtimeClient.removeDeviceInfo(listener);
			}

			MagicShareServerManager.getInstance().stopServer();
			runtimeClient = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One-shot timeout alarm. AlarmManager.set replaces any pending alarm for the same
	 * PendingIntent, so each call with start true pushes the deadline back by millis. For example,
	 * each in-progress reply resets it to 180 s from now.
	 */
	private void scheduleConnectionMonitor(int millis, boolean start) {

		Intent intent = new Intent(this, BackUpCloudService.class);
		intent.setAction("backup_cloud_monitor_progr_connection_action");
		PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent, 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		if (start) {
			alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + millis, pendingIntent);
		} else {
			alarmManager.cancel(pendingIntent);
		}
	}

	/**
	 * Adds up the stored byte sizes of the media types that auto-sync is enabled for. A null PC id
	 * gives 0. For example, with photo and music enabled and photoSize 400 and musicSize 100
	 * stored, the result is 500, whatever videoSize holds.
	 */
	private int getAllBackupSize(String pcDevId) {
		int allSize = 0;
		try {
			if (pcDevId == null) {
				return allSize;
			}
			// 1 = music, 2 = video, 3 = photo
			int[] flags = { 1, 2, 3 };

			for (int flagId : flags) {
				int mediaType = 0;
				String type = null;
				boolean isContinue = false;
				switch (flagId) {
				case 3:
					mediaType = 3;
					type = "photoSize";
					isContinue = SyncSettings.getInstance().isAutoSyncPhoto();
					break;
				case 1:
					mediaType = 1;
					type = "musicSize";
					isContinue = SyncSettings.getInstance().isAutoSyncAudio();
					break;
				case 2:
					mediaType = 2;
					type = "videoSize";
					isContinue = SyncSettings.getInstance().isAutoSyncVideo();
					break;
				default:
					break;
				}
				if (!isContinue) {
					continue;
				}
				// This count is only logged; the total comes from the stored sizes below.
				int mediaTypeCount = SyncDataHelper.getInstance().getNewDataCount(pcDevId, mediaType, "1");

				Log.d("BackUpCloudService", "getAllBackupMediaSize mediaTypeCount : " + mediaTypeCount);

				// Each PC has its own preferences file, named "backup_new_data_count_" plus the PC
				// id. The same file is used throughout this class.
				SharedPreferences sharedPreferences = this.getSharedPreferences("backup_new_data_count_" + pcDevId,
						Context.MODE_PRIVATE);
				int sizeType = sharedPreferences.getInt(type, 0);
				Log.d("BackUpCloudService", "getAllBackupMediaSize type : " + type + " size : " + sizeType);
				allSize += sizeType;
				Log.d("BackUpCloudService", "getAllBackupMediaSize allSize : " + allSize);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return allSize;
	}

	/**
	 * Picks the first media type, in the order music, video, photo, that is enabled and has new
	 * data. It sends the first id of that type's stored comma list as one batch. A new task id is
	 * made on every call, even if null is returned.
	 */
	private String buildMsgBody(String pcDevId, String myDevId) {
		String result = null;
		try {
			// 1 = music, 2 = video, 3 = photo
			int[] flags = { 1, 2, 3 };
			currentTaskId = String.valueOf(System.currentTimeMillis());
			for (int flagId : flags) {
				String name = null;
				int type = 0;
				boolean isContinue = false;
				switch (flagId) {
				case 3:
					// With mediaIndex reset to 0, only the first id of the list is taken in the
					// loop below.
					mediaIndex = 0;
					name = "photo";
					type = 3;
					isContinue = SyncSettings.getInstance().isAutoSyncPhoto();
					break;
				case 1:
					mediaIndex = 0;
					name = "music";
					type = 1;
					isContinue = SyncSettings.getInstance().isAutoSyncAudio();
					break;
				case 2:
					mediaIndex = 0;
					name = "video";
					type = 2;
					isContinue = SyncSettings.getInstance().isAutoSyncVideo();
					break;
				default:
					break;
				}
				if (!isContinue) {
					continue;
				}

				SyncDataHelper helper = SyncDataHelper.getInstance();
				// The count is looked up with "1" as the third argument, the same as in
				// getAllBackupSize.
				int typeCount = helper.getNewDataCount(pcDevId, type, "1");
				Log.d("BackUpCloudService", "getMsgBody typeCount : " + typeCount);
				SharedPreferences pref = this.getSharedPreferences("backup_new_data_count_" + pcDevId,
						Context.MODE_PRIVATE);
				String mediaId = pref.getString(name, null);
				Log.d("BackUpCloudService", "getMsgBody mediaId : " + mediaId);
				String onceMediaId = null;
				// A type with no new data goes on to the next type. The other exits below end the
				// whole search.
				if (typeCount == 0) {
					continue;
				}
				// A list that starts with a comma stops the search, and null is returned. A
				// missing list makes mediaId null, the exception is caught, and the method also
				// returns null.
				if (mediaId.indexOf(",") == 0) {
					break;
				}

				String[] mediaIds = mediaId.split(",");
				Log.d("BackUpCloudService", "ids.length : " + mediaIds.length);
				StringBuffer mediaNoBuffer = new StringBuffer();

				// The buffer collects the ids up to and including mediaIndex, each with a trailing
				// comma. For example, with "12,34,56" and index 0, onceMediaId is "12,".
				for (int i = 0; i < mediaIds.length; i++) {
					String id = mediaIds[i];
					Log.d("BackUpCloudService", "id : " + id + " , i : " + i);
					mediaNoBuffer.append(id);
					mediaNoBuffer.append(",");
					if (i != mediaIndex) {
						continue;
					}

					onceMediaId = mediaNoBuffer.toString();
					Log.d("BackUpCloudService", "onceMediaId : " + onceMediaId);
					// Remembers which ids this task sent. The completion branch of
					// receiveCloudMessage reads them back to mark them as backed up.
					onceMediaParams.put(currentTaskId, onceMediaId);
					onceMediaParams.put("type", String.valueOf(type));
					onceMediaList = new ArrayList<Map<String, String>>();
					onceMediaList.add(onceMediaParams);

					result = SyncRequests.buildStartSyncRequest(myDevId, onceMediaId, name, currentTaskId);
					Log.d("BackUpCloudService", "getMsgBody body : " + result);
					if (result != null) {
						return result;
					}
					// Reached only when no request body could be built. The batch is then recorded
					// and the loop goes on.
					helper.updateSharedNewData(pcDevId, type, mediaIndex + 1, onceMediaId);
				}
				// Returns after the first type that has data, so at most one type is sent per
				// call. The remaining ids and types go in later batches.
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Sets the completed size back to 0 and copies each count stored under the keys "1", "2" and
	 * "3" into musicCount, videoCount and photoCount. For example, key "3" holding 7 gives
	 * photoCount 7. It then starts SyncDataThread. A null PC id does nothing.
	 */
	private void resetBackupCounts(String pcDevId) {
		if (pcDevId != null) {
			try {
				SharedPreferences pref = this
						.getSharedPreferences("backup_new_data_count_" + pcDevId, Context.MODE_PRIVATE);
				pref.edit().putInt("completedSize", 0).commit();
				String countType = null;
				int[] flags = { 1, 2, 3 };
				for (int flagId : flags) {
					switch (flagId) {
					case 3:
						countType = "photoCount";
						break;
					case 2:
						countType = "videoCount";
						break;
					case 1:
						countType = "musicCount";
						break;
					default:
						break;
					}
					int oldMediaCount = pref.getInt(String.valueOf(flagId), 0);
					pref.edit().putInt(countType, oldMediaCount).commit();
				}
				new SyncDataThread(this).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles one JSON reply from the PC, chosen by its "action" field. A missing field or a
	 * non-numeric size throws, and the exception is caught and printed, so the reply is dropped
	 * with no change of state.
	 */
	public void receiveCloudMessage(String body) {
		Log.d("BackUpCloudService", "receiveCloudMessages body : " + body);

		if (body != null) {
			try {
				JSONObject json = new JSONObject(body);
				String action = json.getString("action");
				if ("startsync_response".equals(action)) {
					String taskId = json.getString("task_id");
					pcDeviceId = json.getString("source_device_id");
					Log.d("BackUpCloudService", "taskid : " + taskId + " , pcDevId : " + pcDeviceId);
					// A reply proves the PC answered, so the start timeout is cancelled and
					// polling every 20 s takes over.
					scheduleConnectionMonitor(0, false);
					scheduleProgressAlarm(20 * 1000, true);
				} else if ("progress_response".equals(action)) {
					if (currentTaskId == null) {
						return;
					}
					// Any progress reply cancels the timeout. Only the in-progress branch arms it
					// again, so a finished or stopped task is left with no alarm.
					scheduleConnectionMonitor(0, false);
					String taskId = json.getString("task_id");
					Log.d("BackUpCloudService", "taskid : " + taskId);
					pcDeviceId = json.getString("source_device_id");
					String ttsize = json.getString("total_items");
					String totalSizeStr = json.getString("total_size");
					Log.d("BackUpCloudService", "totalItems : " + ttsize + " , totalSize : " + totalSizeStr);
					String progress = json.getString("transferring_items");
					String tfsize = json.getString("transferring_size");
					Log.d("BackUpCloudService", "transferItems : " + progress + " , transferSize : " + tfsize);
					String num = json.getString("completed_items");
					String cmtSizeStr = json.getString("completed_size");
					Log.d("BackUpCloudService", "completedItems : " + num + " , completedSize : " + cmtSizeStr);
					String skipNum = json.getString("skipped_items");
					String skipSizeStr = json.getString("skipped_size");
					Log.d("BackUpCloudService", "skippedItems : " + skipNum + " , skippedSize : " + skipSizeStr);
					String state = json.getString("current_state");
					Log.d("BackUpCloudService", "currentState : " + state);

					SyncProgressInfo progressMsg = new SyncProgressInfo();
					progressMsg.setTransferringItems(progress);
					progressMsg.setCompletedItems(num);
					progressMsg.setSkippedItems(skipNum);

					int tfsizeInt = Integer.parseInt(tfsize);
					int ttSize = Integer.parseInt(totalSizeStr);
					int skipSize = Integer.parseInt(skipSizeStr);
					int cmtSize = Integer.parseInt(cmtSizeStr);
					int stateInt = Integer.parseInt(state);

					// An idle reply is one where nothing is transferring, completed or skipped and
					// the state is 5. The first five idle replies only add to the count; the sixth
					// ends the task as stopped, without resetting counts or unregistering.
					if (tfsizeInt == 0 && cmtSize == 0 && skipSize == 0 && stateInt == 5) {
						if (idleRounds == 5) {

							canStartSync = true;
							currentTaskId = null;
							scheduleProgressAlarm(0, false);
							scheduleConnectionMonitor(0, false);
							SyncDeviceManager.getInstance().updateDeviceState(pcDeviceId, 4);
							SyncTaskState task = SyncDeviceManager.getInstance().getDevice(pcDeviceId);
							if (task != null) {
								SyncEventDispatcher.getInstance().dispatchEvent(1, task.device, progressMsg);
							}
							return;
						}
						idleRounds++;
					}

					// State 4 from the PC ends the task. The counts are reset and the client is
					// dropped before the next run.
					if (stateInt == 4) {

						canStartSync = true;
						currentTaskId = null;
						scheduleProgressAlarm(0, false);
						scheduleConnectionMonitor(0, false);

						idleRounds = 0;
						resetBackupCounts(pcDeviceId);
						SyncDeviceManager.getInstance().updateDeviceState(pcDeviceId, 4);
						SyncTaskState task = SyncDeviceManager.getInstance().getDevice(pcDeviceId);
						if (task != null) {
							SyncProgressInfo msg = new SyncProgressInfo();
							SyncEventDispatcher.getInstance().dispatchEvent(1, task.device, msg);
						}
						unregisterMagicClient();
					} else {

						SyncDataHelper helper = SyncDataHelper.getInstance();
						SharedPreferences pref = this.getSharedPreferences("backup_new_data_count_" + pcDeviceId,
								Context.MODE_PRIVATE);
						int oldCompletedSize = pref.getInt("completedSize", 0);
						Log.d("BackUpCloudService", "oldCompletedSize : " + oldCompletedSize);
						int allSize = getAllBackupSize(pcDeviceId);
						Log.d("BackUpCloudService", "allSize : " + allSize);
						progressMsg.setTotalSize(allSize);
						// "first" is the default when no completed task id has been stored for
						// this PC yet.
						String oldTaskId = pref.getString("completedTaskId", "first");

						int newCompletedSize = 0;
						// Sizes are added only when nothing has been recorded yet, or when the
						// reply belongs to the current task and differs from the recorded task id.
						// Replies for any other task leave newCompletedSize at 0 and send no
						// progress event.
						if (oldTaskId.equals("first") || (!taskId.equals(oldTaskId) && taskId.equals(currentTaskId))) {
							// Batch still running: the displayed completed size is the earlier
							// batches' total plus this batch's completed bytes. For example, old
							// 300, completed 50, transferring 20, skipped 0, total 200: 70 < 200,
							// so 350 is shown and the timeout is armed again.
							if (cmtSize + tfsizeInt + skipSize < ttSize) {
								newCompletedSize = oldCompletedSize + cmtSize;
								Log.d("BackUpCloudService", "(cmtSize+tfsize+skipSize) < ttsize newCompletedSize : "
										+ newCompletedSize);
								progressMsg.setTransferringSize(tfsizeInt);
								progressMsg.setCompletedSize(newCompletedSize);
								progressMsg.setSkippedSize(skipSize);

								scheduleConnectionMonitor(180 * 1000, true);
								// If the completed size has passed the stored total, the total is
								// raised to their sum so progress stays below 100%. For example,
								// 350 completed against 300 gives a total of 650.
								if (newCompletedSize > allSize) {
									allSize = newCompletedSize + allSize;
									progressMsg.setTotalSize(allSize);
								}
							} else {
								// Batch finished: the whole batch total is added. For example, old
								// 300 and total 200 give 500, which is stored with this task id so
								// the same task is not counted again.
								newCompletedSize = oldCompletedSize + ttSize;
								Log.d("BackUpCloudService", "newCompletedSize : " + newCompletedSize);
								progressMsg.setCompletedSize(newCompletedSize);
								progressMsg.setTransferringSize(0L);
								progressMsg.setSkippedSize(0L);
								helper.updateSharedCompletedSize(pcDeviceId, newCompletedSize, taskId);
								scheduleProgressAlarm(0, false);

								// Marks every id sent in this batch as backed up for its media
								// type. This uses the current task id key that buildMsgBody
								// stored.
								if (onceMediaList != null) {
									for (int i = 0; i < onceMediaList.size(); i++) {
										onceMediaParams = onceMediaList.get(i);
										int type = Integer.parseInt(onceMediaParams.get("type"));
										String onceMediaId = onceMediaParams.get(currentTaskId);
										Log.d("BackUpCloudService", "  backup completed onceMediaId : " + onceMediaId);
										helper.updateSharedNewData(pcDeviceId, type, mediaIndex + 1, onceMediaId);
										helper.insertPartData(pcDeviceId, type, onceMediaId);

									}
								}
								if (newCompletedSize > allSize) {
									allSize = newCompletedSize + allSize;
									progressMsg.setTotalSize(allSize);
								}
								// The run is not finished yet, so the service sends itself the
								// send action to start the next batch. The source id is the local
								// device name. Success is reported to both reapers for each
								// finished batch.
								if (newCompletedSize != allSize) {
									Log.d("BackUpCloudService", "aaaaaaa comSize != allSize ");
									long syncTime = System.currentTimeMillis() - startSyncTime;
									UMengBackupReaper.getInstance().succeedBackup(AppConstant.getApplicationContext(),
											1, syncTime);
									LpsReaper.getInstance().succeedBackup(1, syncTime);
									UMengBackupReaper.getInstance().reportSucceedBackup(
											AppConstant.getApplicationContext(), 1, syncTime, true);
									LpsReaper.getInstance().reportSucceedBackup(1, syncTime, true);

									Intent broadcast = new Intent();
									broadcast.setClass(this, BackUpCloudService.class);
									broadcast.setAction("backup_cloud_sendmsg_topc_action");

									broadcast.putExtra("sourcedevid",
											MagicShareServerManager.getInstance().getLocalDevice().getName());
									broadcast.putExtra("todevid", pcDeviceId);
									broadcast.putExtra("servicetype", "homesync");
									this.startService(broadcast);
								}
							}
							SyncDeviceManager.getInstance().resetProgress(pcDeviceId, progressMsg);
							SyncEventDispatcher.getInstance().dispatchEvent(0,
									SyncDeviceManager.getInstance().getDevice(pcDeviceId).device, progressMsg);
						}
						// Ends the run when the completed size reaches the total. If the guard
						// above was skipped, newCompletedSize is 0, so this also happens when
						// allSize is 0.
						if (newCompletedSize == allSize) {

							Log.d("BackUpCloudService", "bbbbb comSize == allSize ");
							currentTaskId = null;
							onceMediaList.clear();
							canStartSync = true;

							scheduleProgressAlarm(0, false);
							scheduleConnectionMonitor(0, false);
							SyncDeviceManager.getInstance().updateDeviceState(pcDeviceId, 3);
							SyncEventDispatcher.getInstance().dispatchEvent(3,
									SyncDeviceManager.getInstance().getDevice(pcDeviceId).device, progressMsg);
							helper.clearSharedCompletedSize(pcDeviceId);
							unregisterMagicClient();
						}
					}
				} else if ("cancel_response".equals(action)) {
					// Any cancel reply stops both alarms, whatever task it names.
					scheduleProgressAlarm(0, false);
					scheduleConnectionMonitor(0, false);
					String taskId = json.getString("task_id");
					String pcDevId = json.getString("source_device_id");
					Log.d("BackUpCloudService", "taskid : " + taskId + " , pcDevId : " + pcDevId);

					// The counts are reset once: only for the task that was cancelled, only while
					// cancelAllowed is set, and only if that task is no longer current.
					if (taskId.equals(previousTaskId)) {
						if (cancelAllowed) {
							if (!taskId.equals(currentTaskId)) {
								cancelAllowed = false;

								resetBackupCounts(pcDevId);
							}
						}
					}
					// The client is dropped only when another task is still current.
					if (currentTaskId != null) {
						if (!currentTaskId.equals(taskId)) {
							unregisterMagicClient();
						}
					}
				} else if ("info_response".equals(action)) {
					String devId = json.getString("source_device_id");
					String infoType = json.getString("infotype");
					String value = json.getString("value");
					Log.d("BackUpCloudService", "path : " + value);
					// Only a "path" info reply is stored; any other infotype is ignored.
					if (infoType == null || infoType.equals("") || !infoType.equals("path")) {
						return;
					}
					SharedPreferences pref = getSharedPreferences("backup_new_data_count_" + devId, Context.MODE_PRIVATE);
					pref.edit().putString("pc_save_path", value).commit();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Stores the application context and this service in AppConstant, then registers the listener
	 * so PC replies reach this service. If the server is not available yet, the send methods
	 * register it later.
	 */
	@Override
	public void onCreate() {

		AppConstant.setContext(getApplicationContext());
		AppConstant.setApplicationContext(this);
		runtimeClient = MagicShareServerManager.getInstance().getServer();
		if (runtimeClient != null) {
			MagicListener listener = new MagicListener();
			listener.setName("magicbackup");
			listener.setId("homesync_client");
			runtimeClient.addDeviceInfo(listener);
		}
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Drops the runtime registration so the listener no longer forwards messages to a
		// destroyed service.
		if (runtimeClient != null) {
			unregisterMagicClient();
		}
		super.onDestroy();
	}

	/**
	 * Every action returns START_NOT_STICKY, so a killed service is not restarted with a null
	 * intent. State that lives only in instance fields, such as mediaIndex and idleRounds, is lost
	 * when the service is recreated.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);

		String action = intent.getAction();
		Log.d("BackUpCloudService", action);
		if (action == null) {
			return Service.START_NOT_STICKY;
		}
		String myDevId = null;
		String body = null;
		String pcDevId = null;
		String servicetype = null;

		// Starts a run or its next batch. An empty batch means nothing is left to send: alarms are
		// stopped and the device is set to state 6 with event 5.
		if ("backup_cloud_sendmsg_topc_action".equals(action)) {
			myDevId = intent.getStringExtra("sourcedevid");
			pcDevId = intent.getStringExtra("todevid");
			pcDeviceId = pcDevId;
			servicetype = intent.getStringExtra("servicetype");
			startSyncTime = intent.getLongExtra("startSyncTime", startSyncTime);
		
			UMengBackupReaper.getInstance().startBackup(this);
			LpsReaper.getInstance().startBackup();
			body = buildMsgBody(pcDevId, myDevId);
			if (body == null || body.equals("")) {
				scheduleProgressAlarm(0, false);
				scheduleConnectionMonitor(0, false);
				idleRounds = 0;
				canStartSync = true;
				SyncDeviceManager.getInstance().updateDeviceState(pcDevId, 6);
				SyncTaskState task = SyncDeviceManager.getInstance().getDevice(pcDeviceId);
				if (task != null) {
					SyncProgressInfo msg = new SyncProgressInfo();
					SyncEventDispatcher.getInstance().dispatchEvent(5, task.device, msg);
				}
			} else {
				// The 180 s timeout guards the start request until the first reply arrives.
				sendStartSyncMessage(pcDevId, servicetype, body);
				scheduleConnectionMonitor(180 * 1000, true);
				cancelAllowed = true;
				idleRounds = 0;
				if (canStartSync) {

					canStartSync = false;
					// The first batch of a run sets the device state: 1 when auto-sync in Wi-Fi is
					// enabled, otherwise 2.
					if (SyncSettings.getInstance().isAutoSyncInWifi()) {
						SyncDeviceManager.getInstance().updateDeviceState(pcDevId, 1);
					} else {
						SyncDeviceManager.getInstance().updateDeviceState(pcDevId, 2);
					}
				}
			}
		} else if ("backup_cloud_cancel_topc_action".equals(action)) {
			myDevId = intent.getStringExtra("sourcedevid");
			pcDevId = intent.getStringExtra("todevid");
			scheduleProgressAlarm(0, false);
			scheduleConnectionMonitor(0, false);
			idleRounds = 0;
			canStartSync = true;
			// sendCancelBackup moves the current task id to previousTaskId before its
			// cancel_response can arrive.
			sendCancelBackup(pcDevId, myDevId);
			SyncDeviceManager.getInstance().updateDeviceState(pcDevId, 6);
			SyncTaskState task = SyncDeviceManager.getInstance().getDevice(pcDeviceId);
			if (task != null) {
				SyncProgressInfo msg = new SyncProgressInfo();
				SyncEventDispatcher.getInstance().dispatchEvent(5, task.device, msg);
			}
		} else if ("backup_cloud_recv_forpc_action".equals(action)) {
			body = intent.getStringExtra("body");
			receiveCloudMessage(body);
		} else if ("backup_cloud_get_progr_topc_action".equals(action)) {
			pcDevId = pcDeviceId;
			Log.d("BackUpCloudService", "BACKUP_CLOUD_GET_PROGRESS_TO_PC_ACTION,  toDevId : " + pcDevId);
			sendProgressRequest(pcDevId);
		} else if ("backup_cloud_monitor_progr_connection_action".equals(action)) {
			Log.d("BackUpCloudService", "BACKUP_CLOUD_MONITOR_PROGRESS_CONNECTION_ACTION");

			scheduleProgressAlarm(0, false);
			scheduleConnectionMonitor(0, false);
			idleRounds = 0;
			canStartSync = true;
			currentTaskId = null;
			resetBackupCounts(pcDeviceId);
			UMengBackupReaper.getInstance().failBackup(this, 0, null, 0L);
			LpsReaper.getInstance().failBackup(0, null, 0L);
			UMengBackupReaper.getInstance().reportFailBackup(this, 0, null, 0L, true);
			LpsReaper.getInstance().reportFailBackup(0, null, 0L, true);
			SyncRestartAutoSyncTimerManager.getInstance().setSyncFailed(true);

			SyncDeviceManager.getInstance().updateDeviceState(pcDeviceId, 6);
			SyncTaskState task = SyncDeviceManager.getInstance().getDevice(pcDeviceId);
			if (task != null) {
				SyncProgressInfo msg = new SyncProgressInfo();
				SyncEventDispatcher.getInstance().dispatchEvent(5, task.device, msg);
			}
			unregisterMagicClient();
		} else if ("backup_cloud_net_disconnected_action".equals(action)) {
			Log.d("BackUpCloudService", "BACKUP_CLOUD_NET_DISCONNECTED_ACTION");

			canStartSync = true;
			currentTaskId = null;
			scheduleProgressAlarm(0, false);
			scheduleConnectionMonitor(0, false);
			idleRounds = 0;
			resetBackupCounts(pcDeviceId);
			SyncDeviceManager.getInstance().updateDeviceState(pcDeviceId, 4);
			SyncTaskState task = SyncDeviceManager.getInstance().getDevice(pcDeviceId);
			if (task != null) {
				SyncProgressInfo msg = new SyncProgressInfo();
				SyncEventDispatcher.getInstance().dispatchEvent(1, task.device, msg);
			}
			unregisterMagicClient();
		} else if ("backup_cloud_get_pc_save_path".equals(action)) {
			Log.d("BackUpCloudService", "BACKUP_CLOUD_GET_PC_SAVE_PATH");
			myDevId = intent.getStringExtra("sourcedevid");
			pcDevId = intent.getStringExtra("todevid");
			sendBackupToPcPathRequest(pcDevId, myDevId);
		}
		return Service.START_NOT_STICKY;
	}

	/**
	 * Sends a cancel for the current task. It connects and registers first if the client was
	 * dropped. The target service id is always "homesync". A null PC id sends nothing and leaves
	 * currentTaskId set.
	 */
	public void sendCancelBackup(String pcDevId, String myDevId) {

		if (pcDevId != null) {
			try {
				if (runtimeClient == null) {
					runtimeClient = MagicShareServerManager.getInstance().getServer();
					MagicListener listener = new MagicListener();
					listener.setName("magicbackup");
					listener.setId("homesync_client");
					runtimeClient.addDeviceInfo(listener);
				}
				DeviceInfo deviceInfo = new DeviceInfoImpl();
				deviceInfo.setName("magicshare");
				deviceInfo.setId("homesync");
				String body = SyncRequests.buildCancelRequest(myDevId, currentTaskId);
				Log.d("BackUpCloudService",
						"time : " + new Date(System.currentTimeMillis()).toLocaleString() + ", cancelBackup body : "
								+ body);
				previousTaskId = currentTaskId;
				currentTaskId = null;
				runtimeClient.sendAction(body, pcDevId, deviceInfo, "", 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sends a start-sync body already built by buildMsgBody. The target service id is whatever
	 * servicetype the intent carried. Any null argument sends nothing.
	 */
	public void sendStartSyncMessage(String pcDevId, String servicetype, String body) {
		if (pcDevId != null && servicetype != null && body != null) {
			try {
				if (runtimeClient == null) {
					runtimeClient = MagicShareServerManager.getInstance().getServer();
					MagicListener listener = new MagicListener();
					listener.setName("magicbackup");
					listener.setId("homesync_client");
					runtimeClient.addDeviceInfo(listener);
				}
				DeviceInfo deviceInfo = new DeviceInfoImpl();
				deviceInfo.setName("magicshare");
				deviceInfo.setId(servicetype);

				Log.d("BackUpCloudService",
						"time : " + new Date(System.currentTimeMillis()).toLocaleString()
								+ ", sendStartSyncMessage body : " + body);

				runtimeClient.sendAction(body, pcDevId, deviceInfo, "", 2);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Asks the PC for progress on the current task, using the local device name as the sender id.
	 * The reply comes back as a progress_response.
	 */
	public void sendProgressRequest(String toDevId) {

		if (toDevId != null) {
			try {
				if (runtimeClient == null) {
					runtimeClient = MagicShareServerManager.getInstance().getServer();
					MagicListener listener = new MagicListener();
					listener.setName("magicbackup");
					listener.setId("homesync_client");
					runtimeClient.addDeviceInfo(listener);
				}
				DeviceInfo deviceInfo = new DeviceInfoImpl();
				deviceInfo.setName("magicshare");
				deviceInfo.setId("homesync");
				String myDevId = MagicShareServerManager.getInstance().getLocalDevice().getName();
				String body = SyncRequests.buildProgressRequest(myDevId, currentTaskId);
				Log.d("BackUpCloudService",
						"time : " + new Date(System.currentTimeMillis()).toLocaleString() + ", sendProgressReq body : "
								+ body);

				runtimeClient.sendAction(body, toDevId, deviceInfo, "", 2);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	
	/**
	 * Asks the PC for its backup save path. The info_response reply is stored as pc_save_path in
	 * that PC's preferences.
	 */
	public void sendBackupToPcPathRequest(String toDevId, String myDevId) {

		if (toDevId != null) {
			try {
				if (runtimeClient == null) {
					runtimeClient = MagicShareServerManager.getInstance().getServer();
					MagicListener listener = new MagicListener();
					listener.setName("magicbackup");
					listener.setId("homesync_client");
					runtimeClient.addDeviceInfo(listener);
				}
				DeviceInfo deviceInfo = new DeviceInfoImpl();
				deviceInfo.setName("magicshare");
				deviceInfo.setId("homesync");

				String body = SyncRequests.buildInfoRequest(myDevId);
				Log.d("BackUpCloudService",
						"time : " + new Date(System.currentTimeMillis()).toLocaleString()
								+ ", getBackupToPCPath body : " + body);

				runtimeClient.sendAction(body, toDevId, deviceInfo, "", 2);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
}
