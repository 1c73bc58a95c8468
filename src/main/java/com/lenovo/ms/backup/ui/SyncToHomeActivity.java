/*
 * Hosts the sync screen by setting one SyncViewBaseView subclass at a time as the content view,
 * picked by showView from a view-type number. onResume picks that number from login status, the
 * online device list, the sync state and the auto-sync-in-wifi setting. Sync callbacks arrive
 * through SyncStateListener and are turned into handler messages. onCreate registers the activity
 * with the event dispatcher, starts the file observer service and a server start thread, and
 * registers a broadcast receiver. onDestroy undoes each registration, stops the server manager
 * under the activity's monitor and starts an exit timer thread.
 */
package com.lenovo.ms.backup.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.lsf.account.PsAuthenServiceL;
import com.lenovo.ms.backup.SyncDeviceManager;
import com.lenovo.ms.backup.SyncEventDispatcher;
import com.lenovo.ms.backup.SyncSettings;
import com.lenovo.ms.backup.SyncToHomeClientManager;
import com.lenovo.ms.backup.background.BackUpCloudService;
import com.lenovo.ms.backup.background.FileChangeObserverService;
import com.lenovo.ms.backup.core.AppConstant;
import com.lenovo.ms.backup.core.MagicShareServerManager;
import com.lenovo.ms.backup.core.SyncProgressInfo;
import com.lenovo.ms.backup.core.SyncStateListener;
import com.lenovo.ms.backup.core.SyncTaskState;
import com.lenovo.ms.feedback.FeedBackActivity;
import com.lenovo.ms.magicruntime.api.MagicApi;
import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.reaper.LpsReaper;
import com.lenovo.ms.reaper.UMengBackupReaper;

public class SyncToHomeActivity extends Activity implements SyncStateListener {

	/**
	 * Handed to the server manager's unregisterListener in onDestroy.
	 */
	MagicApi.DeviceListener listener = null;

	/**
	 * The screen now shown; showView compares its type to the requested one and releases it before
	 * replacing it.
	 */
	SyncViewBaseView currentView = null;
	/**
	 * Receives the message codes 0 to 3 that the sync callbacks post, so those callbacks never
	 * call showView directly.
	 */
	Handler handler = new SyncToHomeHandler(this);

	/**
	 * Thread.start returns at once, so onCreate does not wait for the server start work.
	 */
	private void startServer() {
		MagicShareStartThread thread = new MagicShareStartThread(this);
		thread.start();
	}

	// view types are the numbers listed in SyncViewBaseView
	public void showView(int viewType) {
		try {
			if (currentView != null) {
				// Same type as shown: types 0, 1 and 8 refresh in place and return, and any other
				// repeated type returns with no change, so showView(5) over a running view keeps
				// it and its thread. A different type releases the old view first.
				if (viewType == currentView.getViewType()) {
					switch (viewType) {
					case 0:
						currentView.refresh();
						break;
					case 1:
						currentView.refresh();
						break;
					case 8:
						currentView.refresh();
						break;
					default:
						break;
					}

					return;
				} else {
					currentView.release();
				}
			}

			// Each view constructor inflates its layout and may start threads; for example
			// showView(6) begins connecting before setContentView attaches the view.
			switch (viewType) {
			case 4:
				currentView = new SyncViewNoDeviceFoundView(this);
				break;
			case 0:
				currentView = new SyncViewLenovoIdView(this);
				break;
			case 3:
				currentView = new SyncViewSelectDeviceView(this);
				break;
			case 5:
				currentView = new SyncViewBackuprunningView(this);
				break;
			case 7:
				currentView = new SyncViewSyncFinishedView(this);
				break;
			case 1:
				currentView = new SyncViewRelatedDeviceAutoSyncOpenedView(this);
				break;
			case 8:
				currentView = new SyncViewRelatedDeviceAutoSyncClosedView(this);
				break;
			case 6:
				currentView = new SyncViewConnectingDeviceView(this);
				break;
			case 2:
				currentView = new SyncViewScanDeviceView(this);
				break;
			default:
				break;
			}
			setContentView(currentView);
		} catch (Exception e) {
			// Exceptions from a view constructor, refresh or release are printed and swallowed, so
			// callers never see showView fail.
			e.printStackTrace();
		}
	}

	@Override
	public void onStart(MagicDevice targetDevice) {
	}

	@Override
	public void onProgress(MagicDevice targetDevice, SyncProgressInfo info) {
		// Posts message 0 only when the running view (type 5) is not already shown, so repeated
		// progress events do not repost it.
		if (currentView == null
				|| currentView.getViewType() != 5) {
			handler.sendEmptyMessage(0);
		}
	}

	public boolean isLoggedIn() {
		// Status 2 counts as logged in; any other value counts as logged out.
		return 2 == PsAuthenServiceL
				.getStatus(this);
	}

	@Override
	public void onPause(MagicDevice targetDevice) {
		// Message 3 is always posted first, then 1 or 2 depending on the auto-sync-in-wifi
		// setting; 1 is skipped while view type 1 is shown and 2 while type 8 is shown.
		handler.sendEmptyMessage(3);
		if (SyncSettings.getInstance().isAutoSyncInWifi()) {
			if (currentView == null
					|| currentView.getViewType() != 1) {
				handler.sendEmptyMessage(1);
			}
		} else {
			if (currentView == null
					|| currentView.getViewType() != 8) {
				handler.sendEmptyMessage(2);
			}
		}
	}

	@Override
	public void onProgressUpdate(MagicDevice targetDevice, SyncProgressInfo info) {
		// Same guard as onProgress: no message while type 5 is on screen.
		if (currentView == null
				|| currentView.getViewType() != 5) {
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onFail(MagicDevice targetDevice) {
		// Failure uses the same message and guard as progress.
		if (currentView == null
				|| currentView.getViewType() != 5) {
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onComplete(MagicDevice targetDevice) {
	}

	@Override
	public void onCancel(MagicDevice targetDevice) {
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("SyncToHomeActivity", "onCreate()");
		AppConstant.setApplicationContext(this);
		UMengBackupReaper.getInstance().loginBackupModule(this);
		LpsReaper.getInstance().loginBackupModule(this);
		// From here on the dispatcher calls this activity's SyncStateListener methods;
		// removeListener in onDestroy ends that.
		SyncEventDispatcher.getInstance().addListener(this);
		Intent fcObIntent = new Intent(this, FileChangeObserverService.class);
		this.startService(fcObIntent);

		// The running flag is raised before the server thread starts and is cleared again in
		// onDestroy.
		AppConstant.setActivityRunning(true);
		startServer();
		// syncLayoutReceiver is created as a field when the activity is constructed, so it exists
		// when registered here; onDestroy unregisters it.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("backup_cloud_update_progr_layout_action");
		// 注册广播
		this.registerReceiver(syncLayoutReceiver, myIntentFilter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// menu_about and menu_feedback, handled in onOptionsItemSelected
		getMenuInflater().inflate(R.menu.autosync_syncmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		Log.i("SyncToHomeActivity", "onDestroy()");
		super.onDestroy();
		AppConstant.setActivityRunning(false);
		UMengBackupReaper.getInstance().logoutBackupModule(this);
		LpsReaper.getInstance().logoutBackupModule();
		SyncEventDispatcher.getInstance().removeListener(this);
		MagicShareServerManager.getInstance().unregisterListener(listener);

		// Both stop calls run under this activity's monitor, so they cannot interleave with other
		// code synchronized on the activity.
		synchronized (this) {
			MagicShareServerManager.getInstance().stopWebService();
			MagicShareServerManager.getInstance().stopServer();
		}

		Log.i("SyncToHomeActivity", "shutdownMagicShareServer in onDestroy");

		// The exit timer thread starts only after the server is stopped, and the receiver is
		// unregistered last.
		ExitTimerThread thread = new ExitTimerThread(this);
		thread.start();
		unregisterReceiver(syncLayoutReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		// Returns true for every item, so items other than the two cases are also reported as
		// handled.
		switch (item.getItemId()) {
		case R.id.menu_about:
			intent = new Intent();
			intent.setClass(SyncToHomeActivity.this, SyncAbout.class);
			startActivity(intent);
			break;
		case R.id.menu_feedback:
			intent = new Intent();
			// Tags the feedback screen with this activity's name as the module.
			intent.putExtra("module", "SyncToHomeActivity");
			intent.setClass(SyncToHomeActivity.this, FeedBackActivity.class);
			startActivity(intent);
			break;
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		LpsReaper.getInstance().pause(this);
		UMengBackupReaper.getInstance().onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		LpsReaper.getInstance().resume(this);
		UMengBackupReaper.getInstance().onResume(this);

		// Logged out: any sync with the current device is cancelled before the account view (type
		// 0) is shown. A CLOUD device gets a cancel intent to the cloud service carrying the local
		// and target device ids; any other device stops all sync clients.
		if (!isLoggedIn()) {
			Log.d("SyncToHomeActivity", "onResume() !checkUSSLogin() ");
			try {
				MagicDevice targetDevice = SyncDeviceManager.getInstance()
						.getCurrentDevice();
				if (targetDevice != null) {
					if (targetDevice != null
							&& targetDevice.getConnection() == MagicDevice.ConnectionType.CLOUD) {
						Intent intent = new Intent();
						intent.setClass(SyncToHomeActivity.this,
								BackUpCloudService.class);
						intent.setAction("backup_cloud_cancel_topc_action");
						intent.putExtra(
								"sourcedevid",
								MagicShareServerManager.getInstance()
										.getLocalDevice().getDeviceId());
						intent.putExtra("todevid",
								targetDevice.getDeviceId());
						startService(intent);
					} else {
						SyncToHomeClientManager.getInstance().stopAllClients();
					}
					// Resets the manager's sync state to -1 and drops the device from the syncing
					// set; if a task state is still found, event 5 with an empty progress object
					// is dispatched to all listeners, this activity included.
					SyncDeviceManager.getInstance().setSyncState(-1);
					SyncDeviceManager.getInstance().removeSyncingDevice(
							targetDevice.getDeviceId());
					SyncTaskState state = SyncDeviceManager.getInstance()
							.getDevice(targetDevice.getDeviceId());
					if (state != null) {
						SyncProgressInfo info = new SyncProgressInfo();
						SyncEventDispatcher.getInstance().dispatchEvent(
								5,
								state.device, info);
					}
				}

			} catch (Exception e) {
				// Errors in the cancel steps are only printed; showView(0) runs either way.
				e.printStackTrace();
			}
			showView(0);
		} else {
			Log.d("SyncToHomeActivity", "onResume() checkUSSLogin() == true ");
			// Logged in: with no online devices the account view (0) is shown; otherwise sync
			// state 1 or 2 shows the running view (5), and any other state shows type 1 when
			// auto-sync-in-wifi is on, else type 8.
			if (!SyncDeviceManager.getInstance().getOnlineDevices().isEmpty()) {
				Log.d("SyncToHomeActivity",
						"onResume() getAutoSyncDeviceList().isNotEmpty() ");

				if (SyncDeviceManager.getInstance().getSyncState() == 1
						|| SyncDeviceManager.getInstance().getSyncState() == 2) {
					Log.d("SyncToHomeActivity",
							"onResume() getSyncDeviceManagerState() == SyncDeviceManager.DEVICE_STATE_AUTO_SYNCING");
					showView(5);
				} else {
					Log.d("SyncToHomeActivity",
							"onResume() getSyncDeviceManagerState() != SyncDeviceManager.DEVICE_STATE_AUTO_SYNCING");

					if (SyncSettings.getInstance().isAutoSyncInWifi()) {
						Log.d("SyncToHomeActivity",
								"onResume() SyncSettings.getInstance().IsAutoSync() true");
						showView(1);
					} else {
						showView(8);
						Log.d("SyncToHomeActivity",
								"onResume() SyncSettings.getInstance().IsAutoSync() false");
					}
				}
			} else {
				Log.d("SyncToHomeActivity",
						"onResume() getAutoSyncDeviceList().isEmpty() ");
				showView(0);
			}
		}

	}

	/**
	 * 接受广播
	 */
	public class UpdateSyncLayoutReceiver extends BroadcastReceiver {
		/**
		 * The body is empty, so received broadcasts change nothing on screen.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

		}
	}

	/**
	 * 广播定义
	 */
	UpdateSyncLayoutReceiver syncLayoutReceiver = new UpdateSyncLayoutReceiver();
}
