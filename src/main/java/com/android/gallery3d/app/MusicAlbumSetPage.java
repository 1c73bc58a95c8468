/*
 * A page state that shows local or remote music album sets in a slot grid, together with a title
 * bar, media tab bar, loading view, empty and hint views and a scroll indicator, all children of
 * one PlaybackLayer root. onCreateState snapshots the device settings, builds the views, then
 * loads the set named by "media-path" through a SlidingWindowLoader that feeds the grid.
 * onStateResumed hands the snapshot to the DataManager, registers a broadcast receiver, installs
 * the root and resumes loading; onResume pauses loading and unregisters the receiver. Menu items,
 * flings and long presses start other pages through the state manager.
 */
package com.android.gallery3d.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.MotionEvent;

import com.android.gallery3d.data.GallerySettings;
import com.android.gallery3d.data.MediaPath;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.ui.ActionBarView;
import com.android.gallery3d.ui.SlotGridView;
import com.android.gallery3d.ui.EmptyStateView;
import com.android.gallery3d.ui.GLRootView;
import com.android.gallery3d.ui.GLView;
import com.android.gallery3d.ui.IconLabel;
import com.android.gallery3d.ui.LoadingView;
import com.android.gallery3d.ui.MediaTabBar;
import com.android.gallery3d.ui.PopupMenu;
import com.android.gallery3d.ui.HintView;
import com.android.gallery3d.ui.RenderLock;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.ui.SelectionRenderer;
import com.android.gallery3d.ui.TiledGridView;
import com.android.gallery3d.ui.TitleBarView;
import com.android.gallery3d.util.Utils;
import com.lenovo.ms.reaper.LpsReaper;
import com.lenovo.ms.reaper.MagicViewReporter;
import com.lenovo.leos.dc.portal.R;

public class MusicAlbumSetPage extends ActivityState implements
		MediaSetMonitor.Listener, SelectionManager.SelectionManagerListener,
		TiledGridView.GridViewListener {

	/**
	 * Final with constant initializers, so both are constant expressions that startMusicPage can
	 * use as case labels.
	 */
	private final int albumTabId = 0;
	private final int artistTabId = 1;
	TitleBarView titleBar;
	/**
	 * Read from "media-hide" at creation. When true, onCreateState posts message 0 after one
	 * second, openAlbumRemote becomes active, and onResume and onStateResumed leave the loader,
	 * grid and monitor alone.
	 */
	private boolean mHideMedia = false;
	/**
	 * Set by showPopupMenu; picks which tab's bounds anchor the popup: 0 photo, 1 video, 2 music,
	 * 3 file.
	 */
	int currentMenuType = 0;
	protected SelectionManager actionBarController;
	SelectionRenderer popupTouchHelper;
	private MediaSet mediaSet;

	/**
	 * These seven strings and the three flags below form a settings snapshot taken in
	 * onCreateState and refreshed in onResume; onStateResumed passes all ten to
	 * DataManager.setCurrentDevice.
	 */
	private String deviceId;
	private String alias;
	private String deviceType;
	private String token;
	private String serverUrl;
	private String downloadServerUrl;
	private String lenovoId;

	private boolean trusted = false;
	private boolean syncFromCloud = false;
	private boolean online = false;

	/**
	 * Comes from "get-content" and is false if absent; when true, long-pressing a leaf set never
	 * adds "auto-select-all".
	 */
	private boolean getContentFlag;
	/**
	 * A PlaybackLayer built in the constructor; every component is added to it, and onStateResumed
	 * installs it as the content pane.
	 */
	private final GLView rootLayout;

	SlotGridView albumSetView;
	MediaTabBar sortBar;
	LoadingView scrollBar;
	EmptyStateView emptyView;
	HintView hintView;
	TiledGridView pageIndicator;

	private SlidingWindowLoader mediaSetLoader;
	PopupMenu popupMenu;
	ActionBarView bottomBar;
	Handler uiHandler;
	float scaleFactor;
	MediaSetMonitor mediaSetPageHelper;
	/**
	 * True from onStateResumed until onResume while media is not hidden;
	 * RemoteMenuListener.onLoadFinished does nothing while it is false.
	 */
	private boolean  popupShown=false;

	public MusicAlbumSetPage() {
		rootLayout = new PlaybackLayer(this);
	}

	
	/**
	 * Finds a slot's centre on screen as the grid's bounds inside rootLayout plus the slot rect's
	 * midpoint, minus the scroll. A grid at (0,118) with slot (0,0,160,110) and scrollY 220 gives
	 * (80, -47). Slot positions are saved into the RenderLock first, and center needs at least two
	 * entries.
	 */
	private void computePopupPosition(int slot, int[] center) {
		Rect viewBounds = new Rect();
		rootLayout.getBoundsOf(albumSetView, viewBounds);
		albumSetView.savePositions(RenderLock.from(mActivity));
		Rect slotRect = albumSetView.getSlotRect(slot);

		int dx = albumSetView.getScrollX();
		int dy = albumSetView.getScrollY();
		center[0] = viewBounds.left + (slotRect.left + slotRect.right) / 2 - dx;
		center[1] = viewBounds.top + (slotRect.top + slotRect.bottom) / 2 - dy;
	}

	/**
	 * Maps the three title menu strings to tabs 0, 1 and 2 of startMusicPage; null or any other id
	 * does nothing.
	 */
	void handleMenuItem(IconLabel item) {
		if (item == null) {
			return;
		}
		switch (item.getId()) {
		case R.string.msview_titlebar_music_menu_album:
			startMusicPage(0);
			break;			
		case R.string.msview_titlebar_music_menu_artist:
			startMusicPage(1);
			break;		
		case R.string.msview_titlebar_music_menu_all:
			startMusicPage(2);
			break;	
		}
	}

	/**
	 * Needs "media-path" and must run after initViews, since it wires the set into
	 * actionBarController and the loader into albumSetView; load start and finish go to
	 * RemoteMenuListener.
	 */
	private void loadMediaSet(Bundle data) {
		String mediaPath = data.getString("media-path");
		mediaSet = mActivity.getDataManager().getMediaSet(mediaPath);
		actionBarController.setSourceMediaSet(mediaSet);
		mediaSetLoader = new SlidingWindowLoader(mActivity, mediaSet,
				256);
		mediaSetLoader.setChangeListener(new RemoteMenuListener());
		albumSetView.setAdapter(mediaSetLoader);
	}

	/**
	 * The menu is created and added to rootLayout only on first use. It is placed at the left edge
	 * of the chosen tab, at y 108; an unknown type keeps the photo tab bounds. The menu then
	 * becomes the GL root's popup view.
	 */
	final void showPopupMenu(int menuType) {
	    this.currentMenuType = menuType;
		if (popupMenu == null) {
			popupMenu = new PopupMenu((Context) mActivity);
			rootLayout.addComponent(popupMenu);
		}
		Rect popupR = sortBar.getPhotoBounds();
		switch (this.currentMenuType) {
		case 0:
			popupR = sortBar.getPhotoBounds();
			break;
		case 1:
			popupR = sortBar.getVideoBounds();
			break;
		case 2:
			popupR = sortBar.getMusicBounds();
			break;
		case 3:
			popupR = sortBar.getFileBounds();
			break;
		default:
			break;
		}
		int x = popupR.left - 0;
		int y = 108;
		popupMenu.setPosition(x, y);
		popupMenu.show();
		((GLRootView) mActivity.getGLRoot()).setPopupView(popupMenu);
	}

	/**
	 * Remote paths end in the device id, so id D gives "/music_remote/audio/albums/D" for tab 0.
	 * Tab 0 opens another MusicAlbumSetPage, tab 1 a MusicPage and tab 2 a MusicAllPage; any other
	 * index starts nothing.
	 */
	private void startMusicPage(int tabIndex) {
		Bundle data = new Bundle();
		if ((boolean) GallerySettings.isRemote()) {
			switch (tabIndex) {
			case albumTabId:
				data.putString("media-path", "/music_remote/audio/albums/"
						+ GallerySettings.getDeviceId());
				mActivity.getStateManager().startState(this, MusicAlbumSetPage.class,
						data);
				break;
			case artistTabId:
				data.putString("media-path", "/music_remote/audio/artists/"
						+ GallerySettings.getDeviceId());
				mActivity.getStateManager().startState(this, MusicPage.class,
						data);
				break;
			case 2:
				// ALL
				data.putString("media-path", "/music_remote/audio/all/"
						+ GallerySettings.getDeviceId());
				mActivity.getStateManager().startState(this, MusicAllPage.class, data);
				break;
			}
		} else {
			switch (tabIndex) {
			case albumTabId:
				data.putString("media-path", "/music_local/audio/albums");
				mActivity.getStateManager().startState(this, MusicAlbumSetPage.class,
						data);
				break;

			case artistTabId:
				data.putString("media-path", "/music_local/audio/artists");
				mActivity.getStateManager().startState(this, MusicPage.class,
						data);
				break;
			case 2:
				data.putString("media-path", "/music_local/audio/all");
				mActivity.getStateManager().startState(this, MusicAllPage.class, data);
				break;
			
			}
		}
	}

	private void hideEmptyView() {
		if (emptyView != null) {
			emptyView.hide();
		}

	}

	/**
	 * Drops pending messages 0 and 1, including the delayed one posted by onCreateState, then
	 * hides the hint view.
	 */
	final void stopLoading() {
		if (uiHandler != null) {
			uiHandler.removeMessages(0);
			uiHandler.removeMessages(1);
		}
		if (hintView != null)
			hintView.hide();
	}

	/**
	 * Components are added to rootLayout in this order. The empty-state view and
	 * the hint view both start hidden.
	 */
	private void initViews() {

		actionBarController = new SelectionManager(mActivity, true);
		actionBarController.setListener(this);

		bottomBar = new ActionBarView(mActivity.getAndroidContext());
		rootLayout.addComponent(bottomBar);

		popupTouchHelper = new SelectionRenderer((Context) mActivity, actionBarController);
		albumSetView = new SlotGridView(mActivity, popupTouchHelper, 480,
				110, 0, 0, 128, 15, 55);
		albumSetView.setListener(new PlaybackGestureListener(this));
		rootLayout.addComponent(albumSetView);
		titleBar = new TitleBarView((Context) mActivity);
		
		String titlestr = GallerySettings.getAlias()+">"+mActivity.getAndroidContext().getString(R.string.msview_titlebar_music_title);
		
		titleBar.setTitle(titlestr);
		rootLayout.addComponent(titleBar);
		titleBar.setListener(new TitleClickListener(this));
		sortBar = new MediaTabBar((Context) mActivity);
		sortBar.selectMusic();
		rootLayout.addComponent(sortBar);
		sortBar.setListener(new SortClickListener(this));
		emptyView = new EmptyStateView(mActivity.getAndroidContext(),
				1, GallerySettings.isRemote());
		rootLayout.addComponent(emptyView);
		emptyView.hide();

		hintView = new HintView(mActivity.getAndroidContext());
		rootLayout.addComponent(hintView);
		hintView.hide();

		scrollBar = new LoadingView((Context) mActivity);
		rootLayout.addComponent(scrollBar);
		scrollBar.setListener(new ScrollListener(this));
		pageIndicator = new TiledGridView((Context) mActivity, 100, 2);
		pageIndicator.setListener(this);
		rootLayout.addComponent(pageIndicator);
	}
	
	/**
	 * These delegate to the Gallery activity and need mActivity to be one; any other type throws
	 * ClassCastException.
	 */
	final void openSettings()
	{
		((Gallery) mActivity).openSettings();
	}
	private boolean isArcPageShown(){
		return ((Gallery) mActivity).isArcPageShown();
	}

	final void showArcPage() {
		((Gallery) mActivity).showArcPage();
	}
	private void hideArcPage() {
		((Gallery) mActivity).hideArcPage();
	}
	private void hidePopupMenu() {
		if (this.popupMenu != null)
			this.popupMenu.hide();
	}

	/**
	 * Only when media is hidden and the source is remote does it start a remote albums page, begun
	 * from the state manager's top state instead of this page.
	 */
	final void openAlbumRemote() {
		if(mHideMedia)
		{
			Bundle data = new Bundle();
			if ((boolean) GallerySettings.isRemote()) {
				data.putString("media-path", "/music_remote/audio/albums/"
						+ GallerySettings.getDeviceId());
				mActivity.getStateManager().startState(mActivity.getStateManager().getTopState(), MusicAlbumSetPage.class,
						data);
			}
		}
	}

	/**
	 * Remote video paths get the device id plus "/0" and set "media-hide"; either way a "video"
	 * sync broadcast is sent and the browse type is reported to both reporters.
	 */
	final void openVideoPage() {
		Bundle data = new Bundle();
		if ((boolean) GallerySettings.isRemote()) {
			data.putString("media-path", "/remote/video/"
					+ GallerySettings.getDeviceId() + "/0");
			data.putBoolean("media-hide", true);
		} else {
			data.putString("media-path", "/local/video/0");
		}
		mActivity.getStateManager().startState(this, VideoPage.class, data);
		((Gallery) mActivity).sendSyncBroadcast("video");
		MagicViewReporter.getInstance().reportBrowseType(
				mActivity.getAndroidContext(), "video");
		LpsReaper.getInstance().browseType("video");
	}

	/**
	 * The remote root is "/mnt/sdcard" unless the device type is "pc" in any letter case: id D
	 * with type "PC" gives "/file_remote/files/D/". Local mode uses the external storage path.
	 */
	final void openFilePage() {
		Bundle data = new Bundle();
		if ((boolean) GallerySettings.isRemote()) {
			String rootPath = "/mnt/sdcard";
			if(GallerySettings.getDeviceType() != null && "pc".equals(GallerySettings.getDeviceType().toLowerCase())){
				rootPath = "/";
			}
			data.putString("media-path", "/file_remote/files/"
					+ GallerySettings.getDeviceId()+rootPath);
		} else {
			data.putString("media-path", "/file_local/files"
					+ Environment.getExternalStorageDirectory().getAbsolutePath());
		}
		mActivity.getStateManager().startState(this, FilePage.class, data);
		MagicViewReporter.getInstance().reportBrowseType(
				mActivity.getAndroidContext(), "file");
		LpsReaper.getInstance().browseType("file");
	}

	/**
	 * If the view is null, it is recreated with the same arguments as in initViews, then shown.
	 */
	final void showEmptyView() {
		if (emptyView == null) {
			emptyView = new EmptyStateView(
					mActivity.getAndroidContext(), 1,
					GallerySettings.isRemote());
			rootLayout.addComponent(emptyView);
		}
		emptyView.show();
	}

	final void showHintView() {
		if (hintView == null) {
			hintView = new HintView(
					mActivity.getAndroidContext());
			rootLayout.addComponent(hintView);
		}
		hintView.show();
	}
    /**
     * Gives the grid a SecondarySlotSource over the shared RenderLock; it runs at creation and
     * again when a request-1 result returns.
     */
    private void registerTouchListener()
	{
    	final RenderLock lock = RenderLock.from(mActivity);
    	albumSetView.setPositionProvider(new SecondarySlotSource(this, lock));
    	
	}
    /**
     * Remote mode uses the device's image path and sets "media-hide"; local mode asks the
     * DataManager for its top set path. It then sends a "photo" sync broadcast and reports the
     * browse type.
     */
    public void openImagePage() {
		Bundle data = new Bundle();
		if ((boolean) GallerySettings.isRemote()) {
			data.putString("media-path", "/remote/image/"
					+ GallerySettings.getDeviceId());
			data.putBoolean("media-hide", true);
		} else {
			data.putString("media-path",
					mActivity.getDataManager().getTopSetPath(5));
		}
		mActivity.getStateManager().startState(this, AlbumPage2.class, data);
		((Gallery) mActivity).sendSyncBroadcast("photo");
		MagicViewReporter.getInstance().reportBrowseType(
				mActivity.getAndroidContext(), "photo");
		LpsReaper.getInstance().browseType("photo");
	}
    
    public void onScrollPosition(int position, int total) {
    	this.pageIndicator.scrollTo(position, total);
	}

	public void onScroll(int total) {
	}
    
	@Override
	public void onScale(float focusX, float focusY, float scale) {
	}

	/**
	 * Request code 1 is the one onItemLongPressed uses; the result code and data are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1: {
			this.registerTouchListener();
			break;
		}
		}
	}

	/**
	 * Order matters: initViews must come before loadMediaSet and registerTouchListener, which use
	 * the views it builds. data must not be null.
	 */
	@Override
	public void onCreateState(Bundle data, Bundle storedState) {
		
		
		deviceId = GallerySettings.getDeviceId();
		alias = GallerySettings.getAlias();
		deviceType = GallerySettings.getDeviceType();
		trusted = GallerySettings.isTrusted();
		syncFromCloud = GallerySettings.isSyncFromCloud();
		online = GallerySettings.isOnline();
		token = GallerySettings.getToken();
		serverUrl = GallerySettings.getServerUrl();
		downloadServerUrl = GallerySettings.getDownloadServerUrl();
		lenovoId = GallerySettings.getLenovoId();
		AppLogger.info("***", "MusicAlbumSetPage onCreate");
		uiHandler = new PlaybackMessageHandler(this, mActivity.getGLRoot());
		networkReceiver = new MusicScanReceiver(this);
		scaleFactor = Utils.metersToPixels(0.3F);
		mHideMedia = data.getBoolean("media-hide");
		
		initViews();
		loadMediaSet(data);
		getContentFlag = data.getBoolean("get-content", false);
		mediaSetPageHelper = new MediaSetMonitor(mActivity.getAndroidContext(), this);
		registerTouchListener();
		// With media hidden, message 0 reaches uiHandler after one second unless stopLoading or
		// onResume removes it first.
		if(mHideMedia)
			uiHandler.sendEmptyMessageDelayed(0, 1000);

	}

	@Override
	public void onPathChanged(MediaPath path, boolean reload) {
	}

	/**
	 * Fills the menu in album, artist, all order, each id being one that handleMenuItem maps to
	 * tabs 0 to 2, and preselects the first item.
	 */
	public void buildPopupMenu(PopupMenu menu) {
		int[] menuId = { R.string.msview_titlebar_music_menu_album,
				R.string.msview_titlebar_music_menu_artist,
				R.string.msview_titlebar_music_menu_all };
		menu.clear();		
		for (int i = 0; i < menuId.length; i++) {
			menu.addItem(menuId[i]);
			menu.setListener(new PopupItemListener(this));
		}
		menu.setSelectedIndex(0);
	}

	/**
	 * Loader callbacks: a load start calls postOnUiThread with true, while a load finish acts only
	 * while popupShown is true.
	 */
	private class RemoteMenuListener implements LoadStateListener {
		@Override
		public void onLoadFinished() {
			if(popupShown){
				Utils.postOnUiThread((Activity) mActivity, false);
				// An empty set calls showEmptyView; a non-empty one calls hideEmptyView.
				if (mediaSetLoader.getSize() == 0) {
					showEmptyView();
				} else {
					hideEmptyView();
				}
			}
		}

		@Override
		public void onLoadStarted() {
			Utils.postOnUiThread((Activity) mActivity, true);
		}
	}

	/**
	 * A horizontal fling needs at least 100 pixels of travel and a horizontal speed over twice the
	 * vertical speed. dx 150, vx 900, vy 300 passes (900 > 600) and opens the image page; dx -150
	 * would open the video page. The method always returns false.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		float dx = e2.getX() - e1.getX();
		
		if (dx >= 100.0f && (Math.abs(velocityX) > Math.abs(velocityY) * 2)) {
			openImagePage();
		}
		if (dx <= -100.0f && (Math.abs(velocityX) > Math.abs(velocityY) * 2)) {
			openVideoPage();
		}
		return false;
	}

	/**
	 * Back handling in priority order: close the arc page, then a visible popup, then leave
	 * selection mode. Only when none of these applies are the slot positions saved and
	 * super.pushSelf called.
	 */
	@Override
	public void pushSelf() {
		if (isArcPageShown()) {
			hideArcPage();
		} else if (this.popupMenu != null
				&& this.popupMenu.getVisibility() == GLView.VISIBLE) {
			hidePopupMenu();
		} else {
			if (actionBarController.inSelectionMode()) {
				actionBarController.leaveSelectionMode();
			} else {
				albumSetView.savePositions(RenderLock.from(mActivity));
				super.pushSelf();
			}
		}
	}

	/**
	 * Slots with no loaded media set are ignored; otherwise the set's path is selected and the
	 * grid redrawn.
	 */
	public void onItemSelected(int slotIndex) {
		MediaSet mediaSet = mediaSetLoader.getMediaSet(slotIndex);

		if (mediaSet != null) {
			actionBarController.selectItem(mediaSet.getPath());
			albumSetView.invalidate();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		AppLogger.info("***", "MusicAlbumSetPage onDestroy");
	}

	/**
	 * Mode 2 (selection mode left) redraws the root layout, as on the other pages.
	 */
	@Override
	public void onActionModeChanged(int type) 
	{
		switch (type) 
		{
		case 2:
		{
		    rootLayout.invalidate();
			break;
		}
		}
	}
	/**
	 * With media not hidden, it clears popupShown and pauses the loader, grid and monitor. In
	 * every case it re-reads the settings snapshot, unregisters the receiver and drops pending
	 * messages 0 and 1.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(!mHideMedia)
		   {
			  popupShown = false;
			  mediaSetLoader.pause();
			   albumSetView.clearVisible();
			   mediaSetPageHelper.pause();
		   }
		AppLogger.info("***", "MusicAlbumSetPage onPause");
		
		deviceId = GallerySettings.getDeviceId();
		alias = GallerySettings.getAlias();
		deviceType = GallerySettings.getDeviceType();
		trusted = GallerySettings.isTrusted();
		syncFromCloud = GallerySettings.isSyncFromCloud();
		online = GallerySettings.isOnline();
		token = GallerySettings.getToken();
		serverUrl = GallerySettings.getServerUrl();
		downloadServerUrl = GallerySettings.getDownloadServerUrl();
		lenovoId = GallerySettings.getLenovoId();
		
		if (networkReceiver != null) {
			mActivity.getAndroidContext().unregisterReceiver(networkReceiver);  
		}
		if (uiHandler != null) {
			uiHandler.removeMessages(0);
			uiHandler.removeMessages(1);
		}
		
	}

	/**
	 * Any slot change clears the whole selection, not just that slot.
	 */
	public void onSlotChanged(int slotIndex) {
		actionBarController.clearSelection();
		albumSetView.invalidate();
	}

	/**
	 * A MusicScanReceiver created in onCreateState, registered in onStateResumed and unregistered
	 * in onResume.
	 */
	private BroadcastReceiver networkReceiver;

	/**
	 * Re-applies the stored device snapshot, registers for five music fetch and scan broadcasts,
	 * installs the root and, unless media is hidden, resumes loading.
	 */
	@Override
	public void onStateResumed() {
		super.onStateResumed();
		AppLogger.info("***", "MusicAlbumSetPage onResume");
		mActivity.getDataManager().setCurrentDevice(deviceId, alias, deviceType, trusted, syncFromCloud, online, token, serverUrl, downloadServerUrl, lenovoId);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lenovo.leos.dc.portal.intent.action.GET_MEDIA_MUSIC_BEGIN");
		filter.addAction("com.lenovo.leos.dc.portal.intent.action.GET_MEDIA_MUSIC_END");
		filter.addAction("com.lenovo.leos.dc.portal.intent.action.GET_MEDIA_MUSIC_FAILED");
		filter.addAction("com.lenovo.leos.dc.portal.intent.action.SCANNER_MEDIA_MUSIC_BEGIN");
		filter.addAction("com.lenovo.leos.dc.portal.intent.action.SCANNER_MEDIA_MUSIC_END");
		mActivity.getAndroidContext().registerReceiver(networkReceiver, filter);
		
		setContentPane(rootLayout);
		if(!mHideMedia)
		   {
			   popupShown = true;
			   mediaSetLoader.resume();
			   albumSetView.restoreVisible();
			   mediaSetPageHelper.resume();
		   }
	}

	/**
	 * Outside selection mode, it copies the page's data, adds the slot centre as "set-center" and
	 * overrides "media-path". Sets with sub-sets open another MusicAlbumSetPage and leaf sets a
	 * MusicAlbumPage, both for request 1. Leaf sets get "auto-select-all" when not in get-content
	 * mode and operation bit 0x800 is set. In selection mode the press toggles the set instead.
	 */
	public void onItemLongPressed(int slotIndex) {
		MediaSet targetSet = mediaSetLoader.getMediaSet(slotIndex);
		if (targetSet == null) {
			return;
		}
		if (!actionBarController.inSelectionMode()) {
			Bundle extra = new Bundle(getData());
			String mediaPath = targetSet.getPath().toString();
			int[] center = new int[2];
			computePopupPosition(slotIndex, center);
			extra.putIntArray("set-center", center);
			if (targetSet.getSubMediaSetCount() > 0) {
				extra.putString("media-path", mediaPath);
				mActivity.getStateManager().startStateForResult(
						MusicAlbumSetPage.class, 1, extra);
			} else {
				if (!getContentFlag && (targetSet.getSupportedOperations() & 0x800) != 0) {
					extra.putBoolean("auto-select-all", true);
				}
				extra.putString("media-path", mediaPath);
				mActivity.getStateManager().startStateForResult(
						MusicAlbumPage.class, 1, extra);
			}
		} else {
			actionBarController.toggleSelection(targetSet.getPath());
			albumSetView.invalidate();
		}

	}

}
