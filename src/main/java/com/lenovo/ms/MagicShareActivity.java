/*
 * Runs the portal's main screen. On start it checks guide_show_state in the magicShare2Preferrence
 * file, which PortalGuideActivity also writes, to decide whether to show the product guide. Once
 * that state is 2 and the login check passes, onResume runs a one-time setup: the shortcut, the
 * permission-confirm receiver, the wakeup helper and a device refresh. Devices are drawn into five
 * fixed icon-and-label slots at random positions. The three entry tiles open either an activity
 * inside this app or one in a separate package, chosen by comparing version meta-data, and
 * onDestroy releases what onCreate and onResume acquired.
 */
package com.lenovo.ms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.gallery3d.app.DeviceListActivity;
import com.android.gallery3d.gadget.PermissionConfirmActivity;
import com.android.gallery3d.settings.SyncUtils;
import com.lenovo.leos.dc.portal.R;
import com.lenovo.lps.sus.SUS;
import com.lenovo.ms.account.AccountHelper;
import com.lenovo.ms.account.MenuDialog;
import com.lenovo.ms.backup.ui.SyncToHomeActivity;
import com.lenovo.ms.deviceserver.devicediscovery.util.DeviceUtility;
import com.lenovo.ms.download.DownloadServiceClient;
import com.lenovo.ms.magicruntime.api.MagicDevice;
import com.lenovo.ms.player.devices.DeviceRegistry;
import com.lenovo.ms.player.devices.ServiceManager;
import com.lenovo.ms.reaper.LpsReaper;
import com.lenovo.ms.reaper.UMengShowReaper;
import com.lenovo.ms.show.ui.MagicShowTabActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MagicShareActivity extends AbstractMagicShareActivity implements
		View.OnClickListener {

	private static final String TAG = "MagicShareActivity";

	/**
	 * Kept so that acquire in onCreate and release in onDestroy both go to the download client
	 * obtained with the same context; it is cleared at the very end of onDestroy.
	 */
	private Context appContext;

	MenuDialog menuDialog;

	// 设备的ICON列表
	final private ImageView[] m_GroupIcon = new ImageView[5];

	List<MagicDevice> tvs = null;

	// DLNA

	DeviceRegistry dlnaHelper = null;

	// TextView
	private final TextView[] m_GroupText = new TextView[5];

	private final AdapterView.OnItemClickListener itemClickListener = new MenuItemClickListener(
			this);

	// ms 权限确认广播
	private PermissionReceiver permissionReceiver = null;
	/**
	 * Forwards a permission-confirm broadcast only when its extras name magicshare as the
	 * destination, copying the whole extras bundle onto the new intent; a broadcast without extras
	 * gives a null id and is ignored.
	 */
	private class PermissionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			String dstAppId = bundle == null ? null : bundle.getString("dstappid");
			if ("magicshare".equals(dstAppId)) {
				Intent intent_confirm = new Intent(MagicShareActivity.this,
						PermissionConfirmActivity.class);
				intent_confirm.putExtras(bundle);
				startActivity(intent_confirm);
			}
		}
	}
	// for Portal wakeup
	private ServiceManager wakeupHelper = null;
	
	/**
	 * scheduleDeviceRefresh posts message 1 here for UpdateHandler to act on.
	 */
	private final Handler handler = new UpdateHandler(this);
	
	/**
	 * Per-instance guard for the onResume setup; a recreated activity starts at false again and
	 * repeats the setup.
	 */
	private boolean setupDone = false;
	/**
	 * The guide state, the shortcut flag and the uninstall flag all live in this one file, shared
	 * with PortalGuideActivity.
	 */
	SharedPreferences preferences = null;
	
	static boolean hasShortcutPrompted = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ms_portal);
		// Must follow setContentView, because it looks the slot views up in the layout just
		// inflated.
		bindDeviceViews();

		preferences = this.getSharedPreferences("magicShare2Preferrence",
				Activity.MODE_PRIVATE);
		
		appContext = this.getApplicationContext();
		// Paired with release() in onDestroy.
		DownloadServiceClient.getInstance(appContext).acquire();

		reportStartup(this);
		// 分辨率不超过1200x750时固定竖屏显示
		lockOrientation();
		// 通过标志位保证此检查只执行一次
		if (preferences != null && !isUninstallOver(preferences)) {
			// The flag is committed before RootShell.init runs, so the call happens at most once
			// for this preferences file even if init fails.
			markUninstallOver(preferences);
			RootShell.init(this);
		}
		initMenu();
	}

	/**
	 * Opens analytics sessions with both reapers; reportExit closes them from onDestroy.
	 */
	private void reportStartup(Context context) {
		LpsReaper.getInstance().loginApplication(context,
				System.currentTimeMillis());
		UMengShowReaper.getInstance().loginApplication(context);
		UMengShowReaper.getInstance().onError(this);
	}

	void setShortcutPrompt(SharedPreferences preferences, boolean checked) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("shortcutPrompt", checked);
		editor.commit();
	}

	/**
	 * Hides all slots, then gives each device, in list order, a random slot not used yet; a draw
	 * that hits a used slot is just retried, so the loop ends when min(size, 5) slots are filled.
	 * Example: three devices with draws 2, 2, 4, 0 land in slots 2, 4 and 0. An empty list leaves
	 * every slot hidden.
	 */
	void showRandomDevices(List<MagicDevice> devices) {

		Random random = new Random();
		hideDevices();
		List<Integer> showList = new ArrayList<Integer>();
		int last = -1;
		// 最多显示5个位置
		for (int i = 0; i < devices.size() && i < 5;) {
			int next = random.nextInt(5);
			if (next != last && !showList.contains(next)) {
				showList.add(next);
				showDevice(next, devices.get(i));
				i++;
				last = next;
			}
		}
	}

	/**
	 * The icon follows the device type, and unknown types are drawn as a PC; alpha 100 of 255 is
	 * applied after the background is set, so the icon shows semi-transparent.
	 */
	private void showDevice(int next, MagicDevice magicDevice) {
		int icon = 0;
		switch (magicDevice.getType()) {
		case PC:
			icon = R.drawable.msplayer_device_pc_normal;
			break;
		case TV:
			icon = R.drawable.msplayer_device_tv_normal;
			break;
		case PAD:
			icon = R.drawable.msplayer_device_pad_normal;
			break;
		case PHONE:
			icon = R.drawable.msplayer_device_phone_normal;
			break;
		default:
			// 未知类型按PC显示
			icon = R.drawable.msplayer_device_pc_normal;
			break;
		}

		m_GroupIcon[next].setBackgroundResource(icon);
		m_GroupText[next].setText(magicDevice.getName());
		m_GroupIcon[next].setVisibility(View.VISIBLE);
		m_GroupText[next].setVisibility(View.VISIBLE);
		m_GroupIcon[next].getBackground().setAlpha(100);
	}

	/**
	 * True only when no shortcut has been added yet and the guide is finished (state 2).
	 */
	private boolean shouldShowShortcutPrompt(SharedPreferences preferences) {
		boolean hasPrompted = preferences.getBoolean("shortcutPrompt", false);
		return !hasPrompted && preferences.getInt("guide_show_state", 0) == 2;
	}
	
	/**
	 * Reads the integer meta-data entry featureName from pkgName and from this app, and returns
	 * true when this app's value is at least the other's. A failure such as a missing package or
	 * missing meta-data is logged, and values not yet read stay 0. So an absent pkgName gives 0 >=
	 * 0, which is true. Example: other 3 and this app 5 gives true.
	 */
	private boolean isInstalledVersionAtLeast(String pkgName, String featureName) {
		int pkgVer = 0;
		int appVer = 0;
		PackageManager pm;
		try {
			pm = getPackageManager();
			PackageInfo pi = pm.getPackageInfo(pkgName, PackageManager.GET_META_DATA);
			pkgVer = pi.applicationInfo.metaData.getInt(featureName);
			pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			appVer = pi.applicationInfo.metaData.getInt(featureName);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		return appVer >= pkgVer;
	}

	private void reportExit(Context context) {
		LpsReaper.getInstance().logoutApplication(System.currentTimeMillis());
		UMengShowReaper.getInstance().logoutApplication(context);
	}

	private boolean isUninstallOver(SharedPreferences preferences) {
		return preferences.getBoolean("is_uninstall_over", false);
	}

	private void markUninstallOver(SharedPreferences preferences) {
		SharedPreferences.Editor ed = preferences.edit();
		ed.putBoolean("is_uninstall_over", true);
		ed.commit();
	}

	/**
	 * Broadcasts the launcher's install-shortcut request; its target is a MAIN/LAUNCHER intent
	 * that opens this activity.
	 */
	final void addShortcut() {

		// 快捷图标
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// 快捷方式名称
		String title = getResources().getString(R.string.app_name);
		Parcelable icon = Intent.ShortcutIconResource.fromContext(this,
				R.drawable.icon);
		// 不允许重复创建
		shortcut.putExtra("duplicate", false);

		Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
		shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		shortcutIntent.setClass(this, MagicShareActivity.class);

		// 快捷方式名称
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
		// 快捷方式图标
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		// 快捷方式值
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		sendBroadcast(shortcut);
	}

	/**
	 * Sets the flag before broadcasting, so later calls add nothing. The flag is written through
	 * the field, which is the same object onResume passes in.
	 */
	private void maybeAddShortcut(SharedPreferences preferences) {
		if (preferences != null && shouldShowShortcutPrompt(preferences)) {
			setShortcutPrompt(this.preferences, true);
			addShortcut();
		}
	}

	private void hideDevices() {
		for (int i = 0; i < 5; i++) {
			m_GroupIcon[i].setVisibility(View.INVISIBLE);
			m_GroupText[i].setVisibility(View.INVISIBLE);
		}
	}

	private void bindMenuClicks() {
		findViewById(R.id.remote_layout).setOnClickListener(this);
		findViewById(R.id.playto_layout).setOnClickListener(this);
		findViewById(R.id.backup_layout).setOnClickListener(this);
	}

	/**
	 * Locks portrait only when the long side is at most 1200 px and the short side at most 750 px,
	 * whichever way the device is held. Example: 800x480 is locked, while 1280x800 returns early
	 * because 1280 > 1200.
	 */
	private void lockOrientation() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float x = dm.widthPixels;
		float y = dm.heightPixels;
		if (x > y) {
			if (x > 1200 || y > 750) {
				return;
			}
		} else {
			if (y > 1200 || x > 750) {
				return;
			}
		}
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Called only from the one-time onResume setup; onDestroy unregisters it only when this field
	 * is non-null.
	 */
	private void registerPermissionReceiver() {
		permissionReceiver = new PermissionReceiver();
		IntentFilter perFilter = new IntentFilter();
		perFilter.addAction("com.lenovo.ms.intent.action.PERMISSION_CONFIRM");
		// only senders holding this app's signature permission reach it
		registerReceiver(permissionReceiver, perFilter, getPackageName() + ".permission.MESSAGE", null);
	}

	private void scheduleDeviceRefresh() {
		handler.sendEmptyMessage(1);
	}
	
	final String getDeviceName() {
		return DeviceUtility.getDeviceName(this, DeviceUtility.getDeviceType(this));
	}

	/**
	 * Updates the header label first, then broadcasts the change so other components can read the
	 * new name.
	 */
	final void refreshDeviceName() {
		((TextView) findViewById(R.id.device_name)).setText(getDeviceName());
		notifyDeviceNameChanged();
	}

	/**
	 * Re-reads the slot views from the current layout, so it must run after every setContentView;
	 * array index i is the slot number that showDevice uses.
	 */
	private void bindDeviceViews() {
		int[] icons = { R.id.device_icon_1, R.id.device_icon_2, R.id.device_icon_3,
				R.id.device_icon_4, R.id.device_icon_5 };
		int[] texts = { R.id.device_text_1, R.id.device_text_2, R.id.device_text_3,
				R.id.device_text_4, R.id.device_text_5 };
		for (int i = 0; i < 5; i++) {
			m_GroupIcon[i] = (ImageView) findViewById(icons[i]);
			m_GroupText[i] = (TextView) findViewById(texts[i]);
		}
		((TextView) findViewById(R.id.device_name)).setText(getDeviceName());
	}

	final void notifyDeviceNameChanged() {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.DEVICE_NAME_CHANGED");
		sendBroadcast(intent);
	}

	/**
	 * Builds the eight-item menu dialog. The array order is the order in which MenuDialog receives
	 * its labels, and the menu button opens the dialog through ShowDialogClickListener.
	 */
	private void initMenu() {
		String accountSetting = (String) getResources().getText(
				R.string.manage_lenovo_account);
		String receiveWakeup = (String) getResources().getText(
				R.string.setting_wakeup);
		String receiveGallery = (String) getResources().getText(
				R.string.manage_received_file);
		String deviceName = (String) getResources().getText(
				R.string.rename_device_name);
		String anyplayAbout = (String) getResources().getText(
				R.string.anyplay_about_title);
		String anyplayUpdate = (String) getResources().getText(
				R.string.anyplay_update_title);
		String guideHelpTitle = (String) getResources().getText(
				R.string.guide_help);
		String recommandation = (String) getResources().getText(
				R.string.recommandation);
		String menus[] = new String[] { accountSetting, receiveWakeup,
				receiveGallery, deviceName, recommandation, anyplayUpdate,
				guideHelpTitle, anyplayAbout };
		int animID = 1;
		menuDialog = new MenuDialog(this, R.style.menu_style, menus, animID);
		menuDialog.setOnKeyListener(new MenuKeyListener(this));
		ImageButton menuImgBtn = (ImageButton) findViewById(R.id.menu_button);
		menuImgBtn.setOnClickListener(new ShowDialogClickListener(this));
		menuDialog.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Opens the system uninstall screen for package com.lenovo.ms, where the user has to confirm.
	 */
	final void uninstallSelf() {
		Uri packageURI = Uri.fromParts("package", "com.lenovo.ms", null);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		startActivity(uninstallIntent);
	}
	
	/**
	 * Shows the alert only when a package named com.lenovo.ms is installed; a missing package
	 * leaves packInfo null and nothing appears. Cancel goes to FinishOnCancelListener and OK goes
	 * to ExitClickListener.
	 */
	private void checkUninstallPrompt() {
		PackageInfo packInfo = null;
		PackageManager pm = getPackageManager();
		try {
			packInfo = pm.getPackageInfo("com.lenovo.ms", PackageManager.GET_GIDS);
		} catch (PackageManager.NameNotFoundException e) {
		}
		if (packInfo != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(android.R.string.dialog_alert_title)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(R.string.uninstall_msg)
					.setOnCancelListener(new FinishOnCancelListener(this))
					.setPositiveButton(android.R.string.ok, new ExitClickListener(this));
			builder.show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 0 is the guide started in onStart. resultCode is not checked, so any return from
		// the guide starts authorisation.
		switch (requestCode) {
		case 0:
			// 产品引导返回后进行账号授权
			AccountHelper.startAuthen(this, new AuthenFinishListener(this));
			break;
		default:
			break;
		}
	}

	/**
	 * Each tile checks its own package and meta-data key. True opens the activity compiled into
	 * this app, and false opens the matching activity by class name in the other package. Clicks
	 * from other views leave intent null and start nothing.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// 远程浏览
		case R.id.remote_layout:
			if (isInstalledVersionAtLeast("com.android.gallery3d", "ANYVIEW_VERSION")) {
				intent = new Intent(this, DeviceListActivity.class);
			} else {
				intent = new Intent();
				intent.setClassName("com.android.gallery3d", "com.android.gallery3d.app.Gallery");
			}
			break;
		// 播放至
		case R.id.playto_layout:
			if (isInstalledVersionAtLeast("com.lenovo.ms.show", "MAGICSHOW_VERSION")) {
				intent = new Intent(this, MagicShowTabActivity.class);
			} else {
				intent = new Intent();
				intent.setClassName("com.lenovo.ms.show", "com.lenovo.ms.show.ui.MagicShowTabActivity");
			}
			break;
		// 同步并共享
		case R.id.backup_layout:
			if (isInstalledVersionAtLeast("com.lenovo.ms.backup", "MAGICBACKUP_VERSION")) {
				intent = new Intent(this, SyncToHomeActivity.class);
			} else {
				intent = new Intent();
				intent.setClassName("com.lenovo.ms.backup", "com.lenovo.ms.backup.SyncToHomeActivity");
			}
			break;
		default:
			break;
		}
		if (null != intent) {
			startActivity(intent);
		}
	}

	/**
	 * Re-inflating replaces every view, so all earlier lookups and click bindings are redone here;
	 * slots show their layout defaults until devices are drawn again. Unlike in onResume, tile
	 * clicks are bound here regardless of setupDone.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		setContentView(R.layout.ms_portal);
		bindDeviceViews();
		bindMenuClicks();
		findViewById(R.id.menu_button).setOnClickListener(new ShowDialogClickListener(this));
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Id 1 is the add-shortcut question; any other id falls back to the framework.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			AlertDialog.Builder buider = new AlertDialog.Builder(this);
			buider.setMessage(R.string.magic_share_shortcut_content);
			buider.setPositiveButton(R.string.add_shortcut_yes,
					new ConfirmClickListener(this));
			buider.setNegativeButton(android.R.string.no,
					new RetryClickListener(this));
			buider.setOnCancelListener(new CancelRetryListener(this));
			dialog = buider.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The receiver and wakeup helper exist only if the onResume setup ran, hence the null checks,
	 * while the download client from onCreate is always released. reportExit runs after
	 * super.onDestroy and before appContext is cleared.
	 */
	@Override
	protected void onDestroy() {
		if (permissionReceiver != null) {
			unregisterReceiver(permissionReceiver);
		}
		DownloadServiceClient.getInstance(appContext).release();
		if (wakeupHelper != null) {
			SyncUtils.stopSync(this, wakeupHelper);
			wakeupHelper.release();
		}
		SUS.finish();
		super.onDestroy();
		reportExit(this);
		appContext = null;
	}

	/**
	 * Returning false keeps the framework menu closed, so menuDialog takes its place. If no dialog
	 * exists yet, a two-item one is built but not shown on this press.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		if (menuDialog == null) {
			String anyplayAbout = (String) getResources().getText(
					R.string.anyplay_about_title);
			String anyplayUpdate = (String) getResources().getText(
					R.string.anyplay_update_title);
			String menus[] = new String[] { anyplayAbout, anyplayUpdate };
			int animID = 1;
			menuDialog = new MenuDialog(this, R.style.menu_style, menus,
					animID);
		} else {
			menuDialog.show();
		}
		return false;
	}

	/**
	 * Update shows the toast every time, but starts a server check only when SUS reports none
	 * running, with VersionUpdateListener receiving the outcome.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.portal_about: {
			Intent showAbout = new Intent();
			showAbout.setClass(this, PortalAbout.class);
			this.startActivity(showAbout);
		}
			break;
		case R.id.portal_update:
			Toast.makeText(MagicShareActivity.this,
					R.string.update_checking, Toast.LENGTH_SHORT).show();
			if (!SUS.isVersionUpdateStarted()) {
				SUS.setSUSListener(new VersionUpdateListener(this));
				SUS.testSUSServer(this);
			}
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		LpsReaper.getInstance().pause(this);
		UMengShowReaper.getInstance().onPause(this);
	}

	/**
	 * The setup needs guide state 2, the base class's login condition and setupDone false. The
	 * reaper resume calls below run on every resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// 引导已关闭、账号权限已获取且一次性任务尚未执行时：
		// 1.添加快捷，2.注册接收请求，3.自启动影子，4.刷新设备列表，5.尝试影子2遗留
		if (preferences.getInt("guide_show_state", 0) == 2
				&& (!shouldCheckLogin() || isLoggedIn()) && !setupDone) {
			// 1.添加快捷
			maybeAddShortcut(preferences);
			bindMenuClicks();
			// 2.注册接收请求
			registerPermissionReceiver();
			// 3.自启动影子
			wakeupHelper = new ServiceManager(getApplicationContext(), 1);
			// Defaults to true. true calls unregister() and false calls destroy(), the same
			// mapping that WakeupConfirmActivity uses.
			boolean isChecked = getSharedPreferences("whether_wakeup_setting",
					MODE_PRIVATE).getBoolean("wakeup", true);
			if (isChecked) {
				wakeupHelper.unregister();
			} else {
				wakeupHelper.destroy();
			}
			SyncUtils.startSyncIfNeeded(this, wakeupHelper);
			// 4.刷新设备列表
			scheduleDeviceRefresh();
			// 5.尝试影子2遗留
			checkUninstallPrompt();
			// Set last, so later resumes of this instance skip the whole block.
			setupDone = true;
		}
		LpsReaper.getInstance().resume(this);
		UMengShowReaper.getInstance().onResume(this);
	}

	/**
	 * State 0 shows the guide as request 0 and passes false, state 1 (guide opened but not
	 * finished) also passes false, and any other value passes true.
	 */
	@Override
	protected void onStart() {
		if (preferences.getInt("guide_show_state", 0) == 0) {
			// 判断是否需要显示产品引导
			super.ensureLogin(false);
			Intent showGuide = new Intent(this, PortalGuideActivity.class);
			startActivityForResult(showGuide, 0);
		} else if (preferences.getInt("guide_show_state", 0) == 1) {
			// 显示过，没有关闭产品引导，未检查登录
			super.ensureLogin(false);
		} else {
			super.ensureLogin(true);
		}
	}
}
