/*
 * Shows a grid of video items from the media set named by the "media-path" entry of the creation
 * bundle, and lets the user select them, play them or move to the photo, music and file pages.
 * onCreateState builds every view component into one root layout, then loads the set into a
 * PhotoDataCache that feeds the tile grid; listener objects attached to those components call back
 * into this page's package-level methods. onStateResumed registers the broadcast receiver and,
 * unless media is hidden, starts the cache and paging; onResume stops them, unregisters the
 * receiver, clears handler messages and cancels any load task. Device settings are copied from
 * GallerySettings into fields on create and on resume, then handed to the data manager when the
 * state resumes.
 */
package com.android.gallery3d.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.MotionEvent;

import com.android.gallery3d.data.GallerySettings;
import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaPath;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.ui.ActionBarView;
import com.android.gallery3d.ui.EmptyStateView;
import com.android.gallery3d.ui.GLView;
import com.android.gallery3d.ui.HintView;
import com.android.gallery3d.ui.LoadingView;
import com.android.gallery3d.ui.MediaTabBar;
import com.android.gallery3d.ui.RenderLock;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.ui.SelectionRenderer;
import com.android.gallery3d.ui.TileGridView;
import com.android.gallery3d.ui.TiledGridView;
import com.android.gallery3d.ui.TitleBarView;
import com.android.gallery3d.util.BackgroundTask;
import com.android.gallery3d.util.Utils;
import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.player.video.MovieActivity;
import com.lenovo.ms.reaper.LpsReaper;
import com.lenovo.ms.reaper.MagicViewReporter;

import java.util.ArrayList;
import java.util.Random;

/**
 * Receives selection-mode changes through SelectionManagerListener and scroll progress through
 * GridViewListener, forwarding the progress to the secondary tiled grid.
 */
public class VideoPage extends ActivityState implements
        SelectionManager.SelectionManagerListener, TiledGridView.GridViewListener {
    /**
     * The settings fields below are snapshots of GallerySettings, refreshed in onCreateState and
     * onResume and passed together to setCurrentDevice in onStateResumed.
     */
    private boolean trusted = false;
    private boolean syncFromCloud = false;
    private boolean online = false;
	private ProgressDialog progressDialog;
	private String deviceId;
	private String alias;
	private String deviceType;
	private String token;
	private String serverUrl;
	private String downloadServerUrl;
	private String lenovoId;
    private BroadcastReceiver portalReceiver;
	/**
	 * Read from "get-content"; when true, a click outside selection mode does not launch the
	 * player.
	 */
	private boolean getContent;
	/**
	 * Read from "media-hide"; when true the cache and paging are neither started nor stopped, a
	 * delayed message 0 is queued on create, and openRemoteVideo is allowed to act.
	 */
	private boolean hideMedia = false;
	/**
	 * Set true only after the cache is started in onStateResumed and false when it is stopped, so
	 * load-finished callbacks are ignored while paging is off.
	 */
	private boolean active = false;
	private int loadCount = 0;
	
	private MediaSet mediaSet;
	private PhotoDataCache pageAdapter;
	private SelectionManager selectionController;
	private MediaPath mediaPath;
	/**
	 * Holds the index returned by the last activity result and is used to scroll that slot into
	 * view.
	 */
	private int currentIndex = 0;
	SelectionRenderer overlayView;
	private BackgroundTask <?> loadTask;

	/**
	 * Root layout that every component is added to; onStateResumed installs it as the content
	 * pane.
	 */
	private final GLView uiManager = new VideoPageLayout(this);

	Handler messageHandler;
	TileGridView mainView;
	TiledGridView gridView;
	EmptyStateView emptyView;
	HintView hintView;
	TitleBarView titleView;
	ActionBarView menuBar;
	MediaTabBar toolbarView;
	LoadingView bottomView;
	
	/**
	 * Needs selectionController and mainView to exist, so it must run after initViews; a path that
	 * resolves to no set fails the assertion.
	 */
	private void loadMediaSet(Bundle data) {
		mediaPath = MediaPath.fromString(data.getString("media-path"));
		mediaSet = mActivity.getDataManager().getMediaSet(mediaPath);
		Utils.assertTrueWithMessage(mediaSet != null,
				"MediaSet is null. Path = " + mediaPath);

		selectionController.setSourceMediaSet(mediaSet);
		pageAdapter = new PhotoDataCache(mActivity, mediaSet);
		pageAdapter.setLoadListener(new ScreenStateListener());
		mainView.setDataSource(pageAdapter);
	}

	/**
	 * A null bundle gives a null center array, as onActivityResult passes for request 3; a new
	 * Random is created on each call.
	 */
	private void setupScroller(Bundle data) {
		RenderLock lock = RenderLock.from(mActivity);
        int[] cover;
        if(data == null){
           cover = null;
        }else{
           cover = data.getIntArray("set-center");
        }
        Random random = new Random();
		mainView.setPositionProvider(new SeededSlotPlacer(this, lock, cover, random));
	}

	/**
	 * The selection manager is created before the selection renderer because the renderer is built
	 * from it; the empty and hint views are added hidden and shown later on demand.
	 */
	private void initViews() {
		// UI Layout
		menuBar = new ActionBarView((Context) mActivity);
		uiManager.addComponent(menuBar);

		// SelectionManager
		selectionController = new SelectionManager(mActivity, false);
		selectionController.setListener(this);
		overlayView = new SelectionRenderer((Context) mActivity, selectionController);

		// Grid View
        mainView = new TileGridView(mActivity, 480, 110, 0, 0, 0, false);
		mainView.setSlotRenderer(overlayView);
		uiManager.addComponent(mainView);
		mainView.setListener(new ControllerGestureListener(this));

		// UI Layout
		titleView = new TitleBarView((Context) mActivity);
		// The title joins the device alias and the localized video title with ">", for example an
		// alias "Tablet" gives "Tablet>" followed by that title.
		String hint = GallerySettings.getAlias() + ">" + mActivity.getAndroidContext().getString(R.string.msview_titlebar_video_title);
		titleView.setTitle(hint);
		uiManager.addComponent(titleView);
		// Corresponding events
		titleView.setListener(new PrimaryActionListener(this));

		// UI Layout
		toolbarView = new MediaTabBar((Context) mActivity);
		toolbarView.selectVideo();
		uiManager.addComponent(toolbarView);
		// Corresponding events
		toolbarView.setListener(new ToolbarActionListener(this));

		emptyView = new EmptyStateView(mActivity.getAndroidContext(), 2, GallerySettings.isRemote());
		uiManager.addComponent(emptyView);
		emptyView.hide();

		hintView = new HintView(mActivity.getAndroidContext());
		uiManager.addComponent(hintView);
		hintView.hide();

		bottomView = new LoadingView((Context) mActivity);
		uiManager.addComponent(bottomView);
		bottomView.setListener(new RefreshActionListener(this));

        gridView = new TiledGridView((Context) mActivity, 100, 2);
        gridView.setListener(this);
        uiManager.addComponent(gridView);
	}

	/**
	 * Acts only when media is hidden and the source is remote, replacing the top state with a new
	 * VideoPage whose path ends in "/0".
	 */
	final void openRemoteVideo() {
		if (hideMedia) {
			Bundle bundle = new Bundle();
			if (GallerySettings.isRemote()) {
				bundle.putString("media-path",
						"/remote/video/" + GallerySettings.getDeviceId() + "/" + 0);
				mActivity.getStateManager().switchState(mActivity.getStateManager().getTopState(), VideoPage.class, bundle);
			} 
		}
    }

	/**
	 * Remote sources use the device's album path and set "media-hide", local ones a fixed local
	 * path; the sync broadcast and both browse reports follow the state switch.
	 */
	final void openMusic() {
		Bundle bundle = new Bundle();
		if (GallerySettings.isRemote()) {
			bundle.putString("media-path",
					"/music_remote/audio/albums/" + GallerySettings.getDeviceId());
			bundle.putBoolean("media-hide", true);
		} else {
			bundle.putString("media-path",
					"/music_local/audio/albums");
		}
		mActivity.getStateManager().switchState(this, MusicAlbumSetPage.class, bundle);
		((Gallery) mActivity).sendSyncBroadcast("music");
	    MagicViewReporter.getInstance().reportBrowseType(mActivity.getAndroidContext(), "music");
	    LpsReaper.getInstance().browseType("music");
	}

	/**
	 * For remote devices the root is "/" when the device type is "pc" in any letter case, else
	 * "/mnt/sdcard", so a PC with id "abc" gives "/file_remote/files/abc/"; local sources use the
	 * external storage path.
	 */
	final void openFiles() {
		Bundle bundle = new Bundle();
		if (GallerySettings.isRemote()) {
			String pcRootDir = "/";
			String sdcardRootDir = "/mnt/sdcard";
			String rootDir = sdcardRootDir;
			if (GallerySettings.getDeviceType() != null
					&& "pc".equals(GallerySettings.getDeviceType().toLowerCase())) {
				rootDir = pcRootDir;
			}
			bundle.putString("media-path",
					"/file_remote/files/" + GallerySettings.getDeviceId() + rootDir);
		} else {
			bundle.putString("media-path",
					"/file_local/files" + Environment.getExternalStorageDirectory().getAbsolutePath());
		}
		mActivity.getStateManager().switchState(this, FilePage.class, bundle);
	    MagicViewReporter.getInstance().reportBrowseType(mActivity.getAndroidContext(), "file");
	    LpsReaper.getInstance().browseType("file");
	}

	final void openSettings() {
		((Gallery) mActivity).openSettings();
	}

	private boolean isArcPageShown() {
		return ((Gallery) mActivity).isArcPageShown();
	}

	final void showArcPage() {
		((Gallery) mActivity).showArcPage();
	}

	private void hideArcPage() {
		((Gallery) mActivity).hideArcPage();
	}

	/**
	 * Replaces the position provider set by setupScroller; used after request 2 returns data.
	 */
	private void setupSelectionPanel() {
		RenderLock lock = RenderLock.from(mActivity);
		mainView.setPositionProvider(new BitmapCacheLoader(this, lock));
	}

	/**
	 * Recreates the empty view if it is null before showing it.
	 */
	final void showEmptyView() {
		if (emptyView == null) {
			emptyView = new EmptyStateView(mActivity.getAndroidContext(), 2,
					GallerySettings.isRemote());
			uiManager.addComponent(emptyView);
		}
		emptyView.show();
	}

	final void showHintView() {
		if (hintView == null) {
			hintView = new HintView(mActivity.getAndroidContext());
			uiManager.addComponent(hintView);
		}
		hintView.show();
	}
	
	private void hideEmptyView() {
		if (emptyView != null) {
			emptyView.hide();
		}
	}

	/**
	 * Drops pending handler messages 0 and 1, including the delayed message queued in
	 * onCreateState, before hiding the hint.
	 */
	final void hideHintView() {
		if (messageHandler != null) {
			messageHandler.removeMessages(0);
			messageHandler.removeMessages(1);
		}
		if (hintView != null) {
			hintView.hide();
		}
	}

    /**
     * Mirrors openMusic: remote devices get the image path with "media-hide", local sources the
     * top set path from the data manager.
     */
    public void openPhotos(){
    	Bundle bundle = new Bundle();
		if (GallerySettings.isRemote()) {
			bundle.putString("media-path",
					"/remote/image/" + GallerySettings.getDeviceId());
			bundle.putBoolean("media-hide", true);
		} else {
			bundle.putString("media-path", mActivity.getDataManager().getTopSetPath(5));
		}
		mActivity.getStateManager().switchState(this, AlbumPage2.class, bundle);
		((Gallery) mActivity).sendSyncBroadcast("photo");
	    MagicViewReporter.getInstance().reportBrowseType(mActivity.getAndroidContext(), "photo");
	    LpsReaper.getInstance().browseType("photo");

    }

	public void onIndexChanged(int index) {
	}
	
	public void onScrollProgress(int progress, int total) {
		gridView.scrollTo(progress, total);
	}

	/**
	 * Request 2 with data returns right after switching to the selection panel; without data it
	 * falls through to the break, and missing extras read as index 0.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 3:
			setupScroller(null);
			break;
		case 2:
			if (data != null) {
				currentIndex = data.getIntExtra("index-hint", 0);
				mainView.makeSlotVisible(currentIndex);
				setupSelectionPanel();
				return;
			}
			break;
		case 1:
			if (data != null) {
				currentIndex = data.getIntExtra("photo-index", 0);
				mainView.makeSlotVisible(currentIndex);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreateState(Bundle data, Bundle storedState) {
		// Settings are snapshotted first so onStateResumed has values to pass on even before any
		// onResume has run.
		super.onCreateState(data, storedState);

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

		// A missing key reads as false. data must not be null.
		hideMedia = data.getBoolean("media-hide");
		// The handler is bound to the GL root, and the receiver must exist before onStateResumed
		// registers it.
		messageHandler = new MainMessageHandler(this, mActivity.getGLRoot());
		portalReceiver = new VideoScanReceiver(this);
		float threshold = Utils.metersToPixels(0.3f);
		fadeThreshold = threshold;
		// initViews must precede loadMediaSet, which uses the views and selection manager it
		// creates, and setupScroller needs mainView too.
		initViews();
		loadMediaSet(data);
		getContent = data.getBoolean("get-content", false);
		setupScroller(data);

		// Runs after loadMediaSet so the selection manager already has its source set when
		// selecting all.
		if (data.getBoolean("auto-select-all")) {
			selectionController.selectAll();
		}

		if (hideMedia) {
			messageHandler.sendEmptyMessageDelayed(0, 1000L);
		}
		
	}
	
	@Override
	public void onPathChanged(MediaPath mediapath, boolean flag) {	
	}

	float fadeThreshold;
	
	/**
	 * A fling opens music when it moves at least 100 pixels right and opens files when it moves at
	 * least 100 pixels left, in both cases only if horizontal speed exceeds twice the vertical
	 * speed; for example dx 150, vx 900, vy 300 passes because 900 is more than 600. It always
	 * returns false.
	 */
	public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
        final float x = e2.getX() - e1.getX();
        if (x >= 100.0f && Math.abs(velocityX) > Math.abs(velocityY) * 2.0f) {
        	openMusic();
        }
        if (x <= -100.0f && Math.abs(velocityX) > Math.abs(velocityY) * 2.0f) {
        	openFiles();
        }
        return false;
	}
	
	/**
	 * Back handling takes the first applicable step: close the arc page, else leave selection
	 * mode, else save grid positions and pop the state.
	 */
	@Override
	protected void pushSelf() {
		if (isArcPageShown()) {
			hideArcPage();
		} else if (selectionController.inSelectionMode()) {
			selectionController.leaveSelectionMode();
		} else {
			mainView.savePositions(RenderLock.from(mActivity));
			super.pushSelf();
		}
	}

	/**
	 * Selects the item's path once it is loaded; an index whose item is not ready is ignored.
	 */
	public void onItemReady(int index) {
		MediaItem item = pageAdapter.getItem(index);
		if (item != null) {
			selectionController.selectItem(item.getPath());
			mainView.invalidate();
		}
	}
	
	/**
	 * Detaching the load listener keeps load callbacks from reaching this page while it is paused.
	 */
	@Override
	protected void onPause() {
		if (pageAdapter != null) {
			pageAdapter.setLoadListener(null);
		}
		super.onPause();
	}
	
	/**
	 * Only mode 2 triggers a redraw of the whole layout.
	 */
	@Override
	public void onActionModeChanged(int index) {
		switch (index) {
		case 2:
			uiManager.invalidate();
			break;
		default:
			break;
		}
	}

	/**
	 * Stops the cache and paging only when they were started, that is when media is not hidden,
	 * then refreshes the settings snapshot and tears down the receiver, messages and load task.
	 */
	@Override
	protected void onResume() {
		AppLogger.e("***", "VideoPage onPause");
		if (!hideMedia) {
			active = false;
			pageAdapter.stop();
			mainView.stopPaging();
		}
		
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
		if (portalReceiver != null) {
			mActivity.getAndroidContext().unregisterReceiver(portalReceiver);
		}
		if (messageHandler != null) {
			messageHandler.removeMessages(0);
			messageHandler.removeMessages(1);
		}
		// waitDone after cancel makes sure the task has ended before its progress dialog is
		// dismissed and cleared.
		if (loadTask != null) {
			loadTask.cancel();
			loadTask.waitDone();
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
		super.onResume();
	}

	public void onRefresh(int flag) {
		selectionController.refreshState();
		mainView.invalidate();
	}

	@Override
	protected void onStateResumed() {
		super.onStateResumed();	
		AppLogger.e("***", "VideoPage onResume");

	    // Passes the settings snapshot to the data manager before the cache starts loading.
	    mActivity.getDataManager().setCurrentDevice(deviceId, alias, deviceType,
	            trusted, syncFromCloud, online,
	            token, serverUrl, downloadServerUrl, lenovoId);
	    // The receiver listens for the begin, end and failed actions of the video fetch and the
	    // begin and end actions of the video scan.
	    IntentFilter filter = new IntentFilter();
	    filter.addAction("com.lenovo.leos.dc.portal.intent.action.GET_MEDIA_VIDEO_BEGIN");
	    filter.addAction("com.lenovo.leos.dc.portal.intent.action.GET_MEDIA_VIDEO_END");
	    filter.addAction("com.lenovo.leos.dc.portal.intent.action.GET_MEDIA_VIDEO_FAILED");
	    filter.addAction("com.lenovo.leos.dc.portal.intent.action.SCANNER_MEDIA_VIDEO_BEGIN");
	    filter.addAction("com.lenovo.leos.dc.portal.intent.action.SCANNER_MEDIA_VIDEO_END");
	    mActivity.getAndroidContext().registerReceiver(portalReceiver, filter);
        setContentPane(uiManager);
        if (!hideMedia) {
            active = true;
            pageAdapter.start();
            mainView.startPaging();
        }
        
	}

	/**
	 * A click on an item that is not loaded is ignored; in selection mode it toggles selection,
	 * otherwise it builds a playlist for the player.
	 */
	public void onItemClick(int index) {
		MediaItem me = pageAdapter.getItem(index);
		if (me == null) {
			AppLogger.d("VideoPage", "item not ready yet, ignore the click");
			return;
		} else if (selectionController.inSelectionMode()) {
			selectionController.toggleSelection(me.getPath());
			mainView.invalidate();
		} else if (!getContent) {
			ArrayList<Uri> uris = new ArrayList<Uri>();
			ArrayList<String> titles = new ArrayList<String>();
			
			// Only items from getStart up to getEnd are passed, and null items are skipped, so
			// clickedPos counts only the ready items before the clicked one: with start 20, a
			// click on 23 and item 21 not ready, the player gets index 2.
			int start = pageAdapter.getStart();
			int position = start;
			int clickedPos = index - start;
			while(position < pageAdapter.getEnd())
			{
				MediaItem item = pageAdapter.getItem(position);
				if(item != null)
				{
					if (position == index) {
						clickedPos = uris.size();
					}
					Uri uri = item.getContentUri();
					uris.add(uri);
					String title = item.getFilePath();
					titles.add(title);
				}
				position++;
			}
			
			//launch the video player
			Intent intent = new Intent((Context) mActivity, MovieActivity.class);
			intent.setAction("com.lenovo.ms.renderserver.intent.action.LaunchPlayer");
			intent.putExtra("launchMode", "remoteview");
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			intent.putStringArrayListExtra("title", titles);
			// The player gets only the loaded window of items, so the clicked position is made
			// relative to the items passed: with start index 20, a click on 23 and all items
			// ready, the player is told index 3.
			intent.putExtra("index", clickedPos);
			intent.setType("video/*");
			((Context) mActivity).startActivity(intent);
		}
	}
	
	/**
	 * Posts true to the UI thread when a load starts and false when it finishes, and after a
	 * finish while active shows the empty view for an empty set or hides it otherwise.
	 */
	private class ScreenStateListener implements LoadStateListener
	{
		@Override
		public void onLoadFinished()
		{
			if (active) {
				Utils.postOnUiThread((Activity) mActivity, false);
				if (pageAdapter.size() == 0)
					showEmptyView();
				else
					hideEmptyView();
			}
		}

		@Override
		public void onLoadStarted()
		{
			Utils.postOnUiThread((Activity) mActivity, true);
		}
	}
}
