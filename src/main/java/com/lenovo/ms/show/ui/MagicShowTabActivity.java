/*
 * Hosts a two-tab screen, photo at index 0 and video at index 1, with a popup menu that offers a
 * switch to the other tab. On a launcher start it may hand control to a separately installed host
 * package with a higher MAGICSHOW_VERSION and finish at once. Otherwise it builds the tabs, checks
 * Wi-Fi, logs in to LpsReaper and UMengShowReaper, and registers a receiver that opens
 * PermissionConfirmActivity for share requests addressed to this app. The current tab is saved to
 * ShowPreferences in onPause and read back in initViews. Each login in onCreate is paired with a
 * logout in onDestroy.
 */
package com.lenovo.ms.show.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lenovo.leos.dc.portal.R;
import com.lenovo.lps.sus.SUS;
import com.lenovo.ms.account.MenuDialog;
import com.lenovo.ms.player.devices.ServiceManager;
import com.lenovo.ms.reaper.LpsReaper;
import com.lenovo.ms.reaper.UMengShowReaper;
import com.lenovo.ms.show.photo.GalleryPicker;
import com.lenovo.ms.show.prefs.ShowPreferences;
import com.lenovo.ms.show.video.app.VideoListActivity;

public class MagicShowTabActivity extends TabActivity implements
		TabHost.OnTabChangeListener {

	@SuppressWarnings("unused")
	private final boolean debugFlag = false;
	ShowPreferences showPrefs = null;
	private final boolean enabled = true;
	private final EmptyMarker placeholder;
	TextView titleText;
	private int pendingTab = 0;
	private GestureDetector gestureDetector;
	private ToggleButton apToggle;
	private int tabState = 0;

	MenuHandler menuHandler;
	MenuDialog menuPopup;
	AnimationTabHost tabHost;
	/**
	 * True only when the starting intent is MAIN with the LAUNCHER category; it chooses toast or
	 * dialog for missing Wi-Fi and gates the application login, the update check and the shortcut
	 * prompt.
	 */
	private boolean fromLauncher = false;
	/**
	 * Index of the current tab: seeded from ShowPreferences in initViews, updated in onTabChanged
	 * and reapplied by onNewIntent.
	 */
	private int lastTab = 0;
	private ShareReceiver shareReceiver = null;
	/**
	 * Set to this activity in onCreate; the network toast and ShareReceiver use it.
	 */
	private Context context;
	/**
	 * Static, so it is shared by all instances in the process: once one instance starts the
	 * update, later instances skip it.
	 */
	private static boolean versionUpdateStarted = false;
	private ServiceManager player = null;
	private Handler updateHandler;

	private final AdapterView.OnItemClickListener itemClickListener = new TabItemClickListener(this);

	public MagicShowTabActivity() {
		placeholder = null;
	}
	

    private void updateTabStats(int tabIndex)
    {
        // Records a browse event only for tab tags 0 (photo) and 1 (video); any other tag records
        // nothing.
        switch(tabIndex)
        {
        case 0: // '\0'
        	LpsReaper.getInstance().browsePhoto(System.currentTimeMillis());
        	UMengShowReaper.getInstance().browsePhoto(this);
            break;

        case 1: // '\001'
        	LpsReaper.getInstance().browseVideo(System.currentTimeMillis());
        	UMengShowReaper.getInstance().browseVideo(this);
            break;        	
        
        }
    }
    
	private void addTab(int iconid, int tab_bg, int textId, int tag,
			Intent intent) {
		View _view = View.inflate(this, R.layout.mshow_tab_item, null);
		((TextView) _view.findViewById(R.id.tab_item_textview))
				.setText(getString(textId));
		_view.findViewById(R.id.tab_icon).setBackgroundResource(iconid);
		_view.setBackgroundResource(tab_bg);
		// The tag is stored as its decimal string, which onTabChanged parses back with
		// Integer.parseInt, so tags must be numeric.
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(String.valueOf(tag))
				.setIndicator(_view).setContent(intent);
		tabHost.addTab(tabSpec);
	}

	private void addTabs() {
		// Adding order fixes the indices that setCurrentTab(0) and setCurrentTab(1) rely on
		// elsewhere: photo first, then video.
		addTab(R.drawable.mshow_tab_photo, R.drawable.mshow_tab_photo_selector,
				R.string.photo, 0, new Intent(this, GalleryPicker.class));
		addTab(R.drawable.mshow_tab_video, R.drawable.mshow_tab_video_selector,
				R.string.video, 1, new Intent(this, VideoListActivity.class));
		tabHost.setOpenAnimation(true);
	}

	private void loginApplication(Context context1) {
		LpsReaper.getInstance().loginApplication(context1,
				System.currentTimeMillis());
	}

	private void checkNetworkAvailable() {
		// With Wi-Fi available nothing is shown; otherwise a launcher start gets a long toast and
		// any other start gets dialog 3, which links to Wi-Fi settings.
		if (isWifiConnected());
		else if (fromLauncher) {
			Toast.makeText(context, R.string.ms_network_info_text, Toast.LENGTH_LONG)
					.show();
		} else {
			showDialog(3);
		}
	}

	private void logoutShowModule(Context context1) {
		LpsReaper.getInstance().logoutShowModule();
		UMengShowReaper.getInstance().logoutShowModule(context1);
	}

	private void loginShowModule(Context context1) {
		LpsReaper.getInstance().loginShowModule();
		UMengShowReaper.getInstance().loginShowModule(context1);
	}

	/**
	 * Returns true when the host package's MAGICSHOW_VERSION is less than or equal to this
	 * package's. For example, host 3 and self 5 gives true and setup continues, while host 6 and
	 * self 5 gives false and onCreate forwards to the host.
	 */
	private boolean isHostVersionNewer() {
		// Stays true if any lookup throws, such as a missing package or an absent meta-data
		// bundle, so this activity keeps running itself.
		boolean result = true;
		PackageManager pm = getPackageManager();

		try {
			PackageInfo host = pm.getPackageInfo(
					"com.lenovo.ms.show", PackageManager.GET_META_DATA);
			PackageInfo self = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_META_DATA);

			int hostVersion = host.applicationInfo.metaData
					.getInt("MAGICSHOW_VERSION");
			int selfVersion = self.applicationInfo.metaData
					.getInt("MAGICSHOW_VERSION");
			result = hostVersion <= selfVersion;
		} catch (Exception ioe) {
			/* no-op intentionally */
		}

		return result;
	}

	private boolean isLauncherIntent() {
		Intent intent = getIntent();

		if (intent != null) {
			return Intent.ACTION_MAIN.equals(intent.getAction())
					&& intent.hasCategory(Intent.CATEGORY_LAUNCHER);
		} else {
			return false;
		}
	}

	private boolean isWifiConnected() {
		ConnectivityManager ConnMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo Info = ConnMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A null info, meaning no Wi-Fi network type is reported, counts as false; otherwise the
		// info's isAvailable flag decides.
		return Info != null && Info.isAvailable();
	}

	private void logoutApplication(Context context1) {
		LpsReaper.getInstance().logoutApplication(System.currentTimeMillis());
	}

	private void registerShareReceiver() {
		shareReceiver = new ShareReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.lenovo.ms.intent.action.PERMISSION_CONFIRM");
		// Only broadcasters holding the permission named by this package plus .permission.MESSAGE
		// are delivered; onDestroy unregisters the receiver.
		registerReceiver(shareReceiver, intentFilter, getPackageName() + ".permission.MESSAGE", null);
	}

	private void resetTabIndex() {
		pendingTab = 0;
	}

	private void restoreTab(int index) {
		// setCurrentTab fires onTabChanged, which writes lastTab; the saved value is put back
		// after the call.
		int tmpTab = lastTab;
		tabHost.setCurrentTab(lastTab);
		lastTab = tmpTab;
	}

	private void initViews() {
		tabHost = (AnimationTabHost) getTabHost();
		tabHost.setOnTabChangedListener(this);
		titleText = (TextView) findViewById(R.id.ms_tab_title_text);
		titleText.setText(getString(R.string.ms_tab_title,
				getString(R.string.photo)));
		apToggle = (ToggleButton) findViewById(R.id.ap_toggle);
		apToggle.setVisibility(View.GONE);

		addTabs();
		// Read after addTabs; it needs showPrefs set first, which onCreate does before calling
		// initViews. The value is not applied to the tab host here.
		lastTab = showPrefs.getLastTab();
	}

	private void initMenu() {
		// The menu starts with the video entry because the screen opens on the photo tab;
		// TabItemClickListener and onResume later swap the entry.
		String[] menuNames = { (String) getResources()
				.getText(R.string.video) };
		menuPopup = new MenuDialog(this, R.style.menu_style, menuNames, 0);
		menuPopup.setOnKeyListener(new MenuKeyListener(this));

		Button settingsBtn = (Button) findViewById(R.id.setting_icon);

		settingsBtn.setOnClickListener(new SettingsButtonListener(this));

		menuPopup.setOnItemClickListener(itemClickListener);
	}

	public void createShortcut() {
		Intent intent = new Intent(
				"com.android.launcher.action.INSTALL_SHORTCUT");
		String appName = getResources().getString(R.string.app_name);
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource
				.fromContext(this, R.drawable.ic_launcher);
		Intent launchIntent = null;
		// A duplicate value of false asks the launcher not to add a second copy of the shortcut.
		intent.putExtra("duplicate", false);
		launchIntent = new Intent("android.intent.action.MAIN");
		launchIntent.setFlags(0x200000);
		launchIntent.addFlags(0x100000);
		launchIntent.addCategory("android.intent.category.LAUNCHER");
		// The shortcut launches this class with MAIN and LAUNCHER, so starts from it count as
		// launcher starts.
		launchIntent.setClass(this, MagicShowTabActivity.class);
		intent.putExtra("android.intent.extra.shortcut.NAME", appName);
		intent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", iconRes);
		intent.putExtra("android.intent.extra.shortcut.INTENT", launchIntent);
		sendBroadcast(intent);
	}

	public boolean dispatchTouchEvent(MotionEvent event) {
		// When the gesture detector claims the event, it is still dispatched but as ACTION_CANCEL,
		// so child views abort their current touch.
		if (gestureDetector != null && gestureDetector.onTouchEvent(event)) {
			event.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(event);
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		// For request code 1, the shortcut prompt appears only on launcher starts that have not
		// answered it yet, then Wi-Fi is checked; other codes are ignored.
		case 1:
			if (fromLauncher && showPrefs != null) {
				if (!showPrefs.isShortcutPrompted())
					showDialog(1);
			}
			
			checkNetworkAvailable();
			break;
		}
	}

	public void onBackPressed() {
		super.onBackPressed();
	}
    
	public void onConfigurationChanged(Configuration configuration) {
		super.onConfigurationChanged(configuration);
		Log.i("MagicShow", "onConfigurationChanged");
	}

	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		Log.i("MagicShow", "MagicShowTab                      onCreate");
		
		if (isLauncherIntent()) {
			fromLauncher = true;
		} else {
			fromLauncher = false;
		}
		
		// A launcher start yields to the host package when its version is higher. finish() follows
		// startActivity, so none of the setup below runs, and the null checks in onDestroy cover
		// the player and receiver that were never created.
		if (fromLauncher && !isHostVersionNewer()) {
			Intent intent = new Intent();
			intent.setClassName("com.lenovo.ms.show",
					"com.lenovo.ms.show.ui.MagicShowTabActivity");
			startActivity(intent);
			finish();
		} else {
			context = this;
			setContentView(R.layout.mshow_tab);

			// Uses the application context and app id 2, the same id that ShareReceiver compares
			// through ServiceManager.getAppId(2).
			player = new ServiceManager(getApplicationContext(), 2);

			showPrefs = ShowPreferences.getInstance(this);
			Log.i("MagicShare", getClass().getName()
					+ " registerd magic app");

			loginShowModule(this);
			checkNetworkAvailable();
			initViews();
			
			if (fromLauncher) {
				loginApplication(this);
				updateHandler = new SusHandler();
				// The update check runs from a message queued on this thread's looper after
				// onCreate returns, not inline.
				updateHandler.sendEmptyMessage(0);
			}
			
			registerShareReceiver();
			// menuHandler must exist before any menu click or onResume posts names to it.
			menuHandler = new MenuHandler();
			initMenu();
		}
	}

/**
 * Handles the message queued by onCreate: registers VersionUpdateListener with SUS and starts the
 * asynchronous update only if neither the static flag nor SUS reports that one has already
 * started.
 */
final class SusHandler extends Handler {
    	
    	private SusHandler(){
    		
    		super();
    	}
    	
    	public void handleMessage(Message msg) {
    		
    		super.handleMessage(msg);
    		
            SUS.setDebugModeFlag(true);
            SUS.setSUSListener(new VersionUpdateListener(this));
            
            if(!versionUpdateStarted && !SUS.isVersionUpdateStarted())
            {
                SUS.AsyncStartVersionUpdate(MagicShowTabActivity.this);
                versionUpdateStarted = true;
            }
    	}
    	
    };


	/**
	 * Builds dialogs on demand for showDialog: id 3 is the no-Wi-Fi prompt, id 1 is the shortcut
	 * prompt, and other ids go to the superclass.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		default:
			dialog = super.onCreateDialog(id);
			break;
		case 3:
			dialog = builder.setTitle(R.string.ms_network_info_title)
					.setMessage(R.string.ms_network_info_text)
					.setPositiveButton(R.string.ms_setting,
							new WifiSettingsListener(this))
					.setNegativeButton(R.string.ms_cancel,
							new NetworkDialogCancelListener(this)).create();
			return dialog;
		// Yes, no and cancel all mark the shortcut as prompted, so later launcher starts skip the
		// prompt once any answer is given.
		case 1:
			builder.setMessage(R.string.add_shortcut_content);
			builder.setPositiveButton(R.string.add_shortcut_yes,
					new ShortcutAddListener(this));
			builder.setNegativeButton(android.R.string.no,
					new ShortcutSkipListener(this));
			builder.setOnCancelListener(new ShortcutDismissListener(this));
			dialog = builder.create();
			break;
		}
		return dialog;
	}

	public void onDestroy() {
		Log.i("MagicShow",
				" MagicShowTabActivity  onDestroy");
		// Releases and logs out in reverse of the setup in onCreate; the application logout
		// mirrors the login that only launcher starts perform.
		SUS.finish();
		super.onDestroy();
		if (player != null)
			player.release();
		if (shareReceiver != null) {
			unregisterReceiver(shareReceiver);
		}
		if (fromLauncher) {
			logoutApplication(this);
		}
		logoutShowModule(this);
	}

	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls see the new intent rather than the original one.
		setIntent(intent);
		restoreTab(lastTab);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		default:
			break;
		// Switches to video when the item's title is the video string and to photo for any other
		// title; returns false in every case.
		case R.id.anyplay_video:
			String str = (String) item.getTitle();
			if (getString(R.string.video).equals(str))
				tabHost.setCurrentTab(1);
			else
				tabHost.setCurrentTab(0);
			break;
		}
		return false;
	}

	protected void onPause() {
		super.onPause();
		int curPos = tabHost.getCurrentTab();
		// Saves the visible tab so that initViews can read it back on the next creation.
		showPrefs.setLastTab(curPos);
		LpsReaper.getInstance().pause(this);
		UMengShowReaper.getInstance().onPause(this);
	}

	protected void onResume() {
		super.onResume();
		LpsReaper.getInstance().resume(this);
		UMengShowReaper.getInstance().onResume(this);
		int currentTabIndex = tabHost.getCurrentTab();
		// On the video tab the title and menu are reset to match, and the menu offers photo
		// through a message posted to menuHandler.
		if (currentTabIndex == 1) {
			titleText.setText(getString(R.string.ms_tab_title,
					getString(R.string.video)));
			Message mssage = new Message();
			Bundle bundle = new Bundle();
			String[] names = { getResources().getString(R.string.photo) };
			bundle.putStringArray("name_array", names);
			mssage.setData(bundle);
			menuHandler.sendMessage(mssage);
		}
	}

	public void onTabChanged(String tabName) {
		if (fromLauncher) {
			resetTabIndex();
		}

		// Tab ids are the numeric tags from addTab; a non-numeric id would throw
		// NumberFormatException.
		int tagIndex = Integer.parseInt(tabName);
		lastTab = tabHost.getCurrentTab();
		updateTabStats(tagIndex);
	}

	/**
	 * Opens PermissionConfirmActivity, forwarding all extras including the device id, only when
	 * dstappid matches this app's id 2; empty or other ids are ignored. It uses the activity
	 * context field set in onCreate rather than the receiver's context.
	 */
	private final class ShareReceiver extends BroadcastReceiver {
		public void onReceive(Context context1, Intent intent) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				String userData = extras.getString("dstappid");
				if (!TextUtils.isEmpty(userData)
						&& userData.equals(ServiceManager.getAppId(2))) {
					Intent confirmIntent = new Intent(context,
							PermissionConfirmActivity.class);
					confirmIntent.putExtras(extras);
					context.startActivity(confirmIntent);
				}
			}
		}

	}

	/**
	 * Replaces the popup menu's items with the name_array string array from the message data;
	 * every sender shown puts that key.
	 */
	final class MenuHandler extends Handler {
		public MenuHandler() {
		}

		public void handleMessage(Message message) {
			super.handleMessage(message);
			Bundle bundel = message.getData();
			String[] names = bundel.getStringArray("name_array");
			menuPopup.setItems(names);
		}
	}

	private final class EmptyMarker {

		private EmptyMarker() {
		}
	}
}
