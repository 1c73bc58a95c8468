/*
 * Main gallery activity that picks a source device and shows its albums. onCreate reads device
 * extras from the launch intent and stores them through setCurrentDevice, falling back to a local
 * device with id "0". It then either restores the saved state stack or dispatches the intent: a
 * view intent opens a single item, anything else opens the album page for the current device.
 * While resumed, a broadcast receiver feeds device changes back through changeDevice and the
 * offline dialog. A 3D ArcPage overlay is created hidden and toggled on demand, and back and
 * destroy handling lock the GL render thread around state-manager calls.
 */
package com.android.gallery3d.app;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.gallery3d.data.DataManager;
import com.android.gallery3d.data.GallerySettings;
import com.android.gallery3d.data.MediaPath;
import com.android.gallery3d.gadget.ArcPage;
import com.android.gallery3d.gadget.DeviceListPanel;
import com.android.gallery3d.settings.SettingActivity;
import com.android.gallery3d.ui.GLRoot;
import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.player.devices.ServiceManager;
import com.lenovo.ms.reaper.LpsReaper;
import com.lenovo.ms.reaper.MagicViewReporter;

public final class Gallery extends AbstractGalleryActivity {
	private Context activityContext;

	/**
	 * Built lazily by initArcPage and added hidden; it stays null until then, so isArcPageShown
	 * and hideArcPage check for null.
	 */
	private ArcPage arcPage = null; //the 3D view of photo
	private DeviceListPanel deviceListPanel = null;//devicelistpanel
	private RelativeLayout rootLayout = null; //root layout

	/**
	 * Created in onCreate, registered in onResume and unregistered in onPause, so it only receives
	 * broadcasts while the activity is in the foreground.
	 */
	private BroadcastReceiver deviceReceiver = null;
	/**
	 * Once set, showDeviceOfflineDialog will not build a second dialog on top of the first.
	 */
	boolean  offlineDialogShown = false;
	long lastTime = 0;

	//magic share register
	private ServiceManager magicPlayer = null;
	
	/**
	 * Does nothing for a null intent; a missing extras bundle leaves the ids null and isOnline
	 * true, which takes the local branch below.
	 */
	void changeDevice(Intent intent) {

		Bundle data = new Bundle();
		String deviceId = null;
		String alias = null;
		String type = null;
		boolean isTrusted = false;
		boolean isSyncFromCloud = false;
		boolean isOnline = true;
		String token = null;
		String serverURL = null;
		String downloadServerURL = null;
		String lenovoId = null;

		if (null != intent) {

			Bundle b = intent.getExtras();

			deviceId = b != null ? b.getString("deviceId") : null;
			alias = b != null ? b.getString("alias") : null;
			type = b != null ? b.getString("deviceType") : null;
			token = b != null ? b.getString("token") : null;
			serverURL = b != null ? b.getString("serverURL") : null;
			downloadServerURL = b != null ? b.getString("downloadServerURL") : null;
			lenovoId = b != null ? b.getString("lenovoId") : null;			
			isTrusted = b != null ? b.getBoolean("isTrusted", false) : false;
			isSyncFromCloud = b != null ? b.getBoolean("isSyncFromCloud", false) : false;
			isOnline = b!= null ? b.getBoolean("isOnline", true) : true;

			// The token is logged only as "<hidden>" or null, never as its value.
			AppLogger.error("***", "changeDevice deviceId=" + deviceId + "  alias=" + alias + "   type=" + type
					+ "   isTrusted=" + isTrusted + "   isSyncFromCloud=" + isSyncFromCloud + "   isOnline="
					+ isOnline + "   device_token=" + (token != null ? "<hidden>" : null) + "   device_servelUrl=" + serverURL + "   device_downloadServelUrl="
					+ downloadServerURL + "   lenovoId=" + lenovoId);

			// A device id in the extras means a remote device; without one the activity falls back
			// to the local defaults.
			if (deviceId != null) {

				//switch to remote mode
				getDataManager().setCurrentDevice(deviceId, alias, type, isTrusted, isSyncFromCloud, isOnline, token, serverURL, downloadServerURL, lenovoId);

				// The path comes from the device id GallerySettings reports, e.g. id "42" gives
				// "/remote/image/42"; "media-hide" is only set for remote albums.
				data.putString("media-path", (new StringBuilder("/remote/image/")).append(GallerySettings.getDeviceId()).toString());
				data.putBoolean("media-hide", true);
				// Uses switchState from the current top state rather than startState, unlike
				// showCurrentDevice.
				getStateManager().switchState(getStateManager().getTopState(), AlbumPage2.class, data);

				// record the device type when changing device
				MagicViewReporter.getInstance().reportSwitchDeviceOK(this, GallerySettings.getDeviceType());
				LpsReaper.getInstance().switchDeviceOk(GallerySettings.getDeviceType());

			} else {
				// Local defaults: id "0", localized alias, type "phone", not trusted, no cloud
				// sync, online, and empty strings for the credential and server fields; onCreate
				// and handleToLocal use the same values.
				getDataManager().setCurrentDevice("0", getAndroidContext().getString(R.string.msview_titlebar_device_local), "phone", false,
						false, true, "", "", "", "");
				data.putString("media-path", getDataManager().getTopSetPath(5));
				getStateManager().switchState(getStateManager().getTopState(), AlbumPage2.class, data);
			}
		}
	}

	/**
	 * Opens one image in ItemPage; an intent without a data URI starts nothing.
	 */
	private void startViewAction(Intent intent) {
		Bundle data = new Bundle();
		DataManager dm = getDataManager();
		Uri itemUri = intent.getData();
		Boolean ifSingleImage = intent.getBooleanExtra("single", false);
		AppLogger.error("***", "startViewAction single=" + ifSingleImage);

		if (null != itemUri) {
			String url = itemUri.toString();
			if (ifSingleImage || !url.startsWith("file://")) {// if "single" is set or is not a file path
			} else {
				// look up the media store id of the file path
				String filePath = itemUri.getPath();
				ContentResolver resolver = getContentResolver();
				String where = "_data=?";
				String colName[] = { "_id", "_data" };
				try {
					Cursor cursor = resolver.query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							colName, where, new String[] { filePath }, null);
					if (null != cursor) {
						if (cursor.moveToFirst())
							itemUri = Uri
									.parse((new StringBuilder(
											android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()))
											.append("/").append(String.valueOf(cursor.getLong(0))).toString());
						// If there is no match or the query throws, the original file URI is kept.
						cursor.close();
					}
				} catch (Exception exception) {
				}
			}

			MediaPath itemPath = dm.findPathByUri(itemUri);
			// The parent set is optional; "media-set-path" is added only when the data manager
			// finds one.
			MediaPath parentPath = dm.getDefaultSetOf(itemPath);
			if (null != parentPath)
				data.putString("media-set-path", parentPath.toString());
			data.putString("media-item-path", itemPath.toString());
			getStateManager().startState(com.android.gallery3d.app.ItemPage.class, data);
		}
	}

	/**
	 * Does nothing after the first call; the page fills msphoto_root and starts hidden.
	 */
	private void initArcPage() {
		if (arcPage == null) {
			// get the root layout
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.msphoto_root);
			LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			arcPage = new ArcPage(this);
			layout.addView(arcPage, lparam);
			arcPage.setVisibility(View.GONE);
		}
	}

	/*
	 * when previous open device no data, it will show doalog, then you must
	 * call remote device to local
	 */
	final void handleToLocal() {
		// States are destroyed before the device is reset, then showCurrentDevice starts the local
		// album.
		AppLogger.error("***", "destroy begin");
		getStateManager().destroy();
		AppLogger.error("***", "destroy end");
		AppLogger.error("***", "handleToLocal");
		getDataManager().setCurrentDevice("0", getAndroidContext().getString(R.string.msview_titlebar_device_local), "phone", false,
				false, true, "", "", "", "");
		showCurrentDevice();
		AppLogger.error("***", "handleToLocal end");
	}

	/**
	 * Only VIEW or camera REVIEW actions, compared case-insensitively, open an item; any other
	 * action, including null, shows the current device's albums.
	 */
	private void dispatchIntent() {
		Intent intent = getIntent();
		String action = intent.getAction();
		if ("android.intent.action.VIEW".equalsIgnoreCase(action)
				|| "com.android.camera.action.REVIEW".equalsIgnoreCase(action))
			startViewAction(intent);
		else
			showCurrentDevice();
	}

	/*
	 * when previous open device no data, it will show doalog, then you must
	 * call remote device to local
	 */
	final void showDeviceOfflineDialog() {
		// The dialog cannot be dismissed with the back key, because setCancelable(false) is set.
		if (!offlineDialogShown) {
			offlineDialogShown = true;
			(new AlertDialog.Builder(this)).setIcon(android.R.drawable.ic_dialog_alert).
			        setTitle(R.string.msview_device_offline_title).setMessage(
			               R.string.msview_device_offline_info).
			        setNegativeButton(android.R.string.ok, new DialogCancelClickListener2(this)).
			        setOnCancelListener(new GalleryCancelListener(this)).
			        setCancelable(false).show();
		}
	}

	/**
	 * Sends nothing for the local device; for a remote one it copies every stored device setting
	 * into the SYNC_DATA broadcast along with the caller's type, e.g. "photo" from
	 * showCurrentDevice.
	 */
	public void sendSyncBroadcast(String type) {
		if (GallerySettings.isRemote()) {
			Intent request = new Intent("com.lenovo.ms.intent.action.SYNC_DATA");
			request.putExtra("deviceId", GallerySettings.getDeviceId());
			request.putExtra("deviceType", GallerySettings.getDeviceType());
			request.putExtra("alias", GallerySettings.getAlias());
			request.putExtra("token", GallerySettings.getToken());
			request.putExtra("isSyncFromCloud", GallerySettings.isSyncFromCloud());
			request.putExtra("serverURL", GallerySettings.getServerUrl());
			request.putExtra("downloadServerURL", GallerySettings.getDownloadServerUrl());
			request.putExtra("lenovoId", GallerySettings.getLenovoId());
			request.putExtra("type", type);
			sendBroadcast(request);
		}
	}

	/**
	 * Returns true if the 3d view of photo is shown
	 */
	public boolean isArcPageShown() {
		return arcPage != null && arcPage.getVisibility() == View.VISIBLE;
	}

	/**
	 * close 3d view of photo
	 */
	public void hideArcPage() {
		if (arcPage != null)
			arcPage.setVisibility(View.GONE);
	}

	/**
	 * show 3d view of photo
	 */
	public void showArcPage() {

		// The first call creates and shows the page; later calls toggle it based on isShown, which
		// is also false when an ancestor view is hidden.
		if (arcPage == null) {
			initArcPage();
			arcPage.setVisibility(View.VISIBLE);

		} else {
			if (arcPage.isShown()) {
				arcPage.setVisibility(View.GONE);
			} else {
				arcPage.setVisibility(View.VISIBLE);
			}
		}
		// The media type is set and the device list reported on every call, whether the page was
		// just shown or hidden.
		arcPage.setMediaType("photo");
		MagicViewReporter.getInstance().reportShowDeviceList(this);
		LpsReaper.getInstance().showDeviceList();
	}

	/**
	 * enter setting
	 */
	public void openSettings() {
		startActivity(new Intent(this, SettingActivity.class));
	}

	/*
	 * show current selected device series
	 */
	public void showCurrentDevice() {

		// Pushes a new AlbumPage2 with startState; remote devices also get "media-hide" and a
		// photo sync broadcast.
		Bundle data = new Bundle();

		if (GallerySettings.isRemote()) {
			data.putString("media-path", (new StringBuilder(
					"/remote/image/")).append(GallerySettings.getDeviceId())
					.toString());
			data.putBoolean("media-hide", true);
			getStateManager().startState(AlbumPage2.class, data);
			sendSyncBroadcast("photo");
		} else {
			data.putString("media-path", getDataManager().getTopSetPath(5));
			getStateManager().startState(AlbumPage2.class, data);
		}
	}

	@Override
	public void onBackPressed() {
		GLRoot root = getGLRoot();
		// The render thread is locked so GL drawing cannot run while states change; finally
		// releases it even if the state manager throws.
		root.lockRenderThread();
		try {
			getStateManager().onBackPressed();
		} finally {
			root.unlockRenderThread();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppLogger.error("***", "onCreate");
		activityContext = this;

		//set to progress mode 
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		this.setContentView(R.layout.msview_main);

		//magic share register
		magicPlayer = new ServiceManager(getApplicationContext(), 1);
		AppLogger.info("MagicShare",this.getClass().getName()+" registerd magic app");

		Intent intent = getIntent();
		// Reads the same extras keys and defaults as changeDevice, but only stores the device; the
		// page is chosen further down.
		Bundle b = intent.getExtras();
		String deviceId = b != null ? b.getString("deviceId") : null;
		String alias = b != null ? b.getString("alias") : null;
		String type = b != null ? b.getString("deviceType") : null;
		String token = b != null ? b.getString("token") : null;
		String serverURL = b != null ? b.getString("serverURL") : null;
		String downloadServerURL = b != null ? b.getString("downloadServerURL") : null;
		String lenovoId = b != null ? b.getString("lenovoId") : null;
		boolean isTrusted = b != null ? b.getBoolean("isTrusted", false) : false;
		boolean isSyncFromCloud = b != null ? b.getBoolean("isSyncFromCloud", false) : false;
		boolean isOnline = b != null ? b.getBoolean("isOnline", true) : true;
		AppLogger.error("***", "deviceId=" + deviceId + "  alias=" + alias + "   type=" + type + "   isTrusted="
				+ isTrusted + "   isSyncFromCloud=" + isSyncFromCloud + "   isOnline=" + isOnline);

		if (null != deviceId) {
			getDataManager().setCurrentDevice(deviceId, alias, type, isTrusted, isSyncFromCloud, isOnline, token, serverURL, downloadServerURL, lenovoId);
		} else {
			getDataManager().setCurrentDevice("0", getAndroidContext().getString(R.string.msview_titlebar_device_local), "phone", false,
					false, true, "", "", "", "");
		}

		deviceReceiver = new DeviceEventReceiver(this);

		// A saved state is restored instead of re-dispatching the intent, so recreation does not
		// open the item or album a second time.
		if (null != savedInstanceState)
			getStateManager().restoreFromState(savedInstanceState);
		else
			dispatchIntent();
		MagicViewReporter.getInstance().reportLogin(this);
		LpsReaper.getInstance().loginViewModule();

		// The ArcPage is added last, hidden, after the initial state has been set up.
		initArcPage();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AppLogger.error("***", "onDestroy");
		if (arcPage != null) {
			arcPage.release();
		}
		
		// magicPlayer is created in onCreate, so it is set by the time the activity is destroyed.
		magicPlayer.release();
		AppLogger.info("MagicShare",this.getClass().getName()+" released magic app");

		if (this.deviceListPanel != null) {
			this.deviceListPanel.release();
			this.deviceListPanel = null;
		}

		rootLayout = null;

		GLRoot root = getGLRoot();
		// Destroying the states runs under the render lock, like onBackPressed.
		root.lockRenderThread();

		try {
			getStateManager().destroy();
		} finally {
			root.unlockRenderThread();
		}

		MagicViewReporter.getInstance().reportLogout(this);
		LpsReaper.getInstance().logoutViewModule();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume.
		if (deviceReceiver != null)
			unregisterReceiver(deviceReceiver);
		MagicViewReporter.getInstance().onPause(this);
		LpsReaper.getInstance().pause(this);
	}

	@Override
	protected void onResume() {
		AppLogger.error("***", "onResume");
		super.onResume();
		// These four actions are delivered to DeviceEventReceiver while the activity is resumed.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lenovo.ms.intent.action.CHANGE_DEVICE");
		filter.addAction("com.lenovo.ms.intent.action.DEVICE_OFFLINE");
		filter.addAction("com.lenovo.ms.intent.action.DOWNLOAD_NO_SPACE"); 
		filter.addAction("com.lenovo.ms.intent.action.DOWNLOAD_NO_AUTHENTICATION");
		registerReceiver(deviceReceiver, filter);
		MagicViewReporter.getInstance().onResume(this);
		LpsReaper.getInstance().resume(this);
	}
}
