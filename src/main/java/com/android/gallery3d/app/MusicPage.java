/*
 * Music category page: shows the sub-sets of a media set in a slot grid, with title bar, media tab
 * bar, loading view, empty view, a lazily built popup menu and a bottom strip. onCreateState
 * snapshots device settings, builds the views, then the SlidingWindowLoader and MediaSetMonitor;
 * onStateResumed hands the snapshot to the data manager, installs rootRenderer as content pane and
 * resumes loader and monitor, which onResume pauses again. Taps open album pages or toggle
 * selection, horizontal flings and tab actions switch to photo, video or file pages, and popup
 * items open the album, artist or all-music views.
 */
package com.android.gallery3d.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;

import com.android.gallery3d.data.GallerySettings;
import com.android.gallery3d.data.MediaPath;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.ui.ActionBarView;
import com.android.gallery3d.ui.EmptyStateView;
import com.android.gallery3d.ui.GLRootView;
import com.android.gallery3d.ui.GLView;
import com.android.gallery3d.ui.IconLabel;
import com.android.gallery3d.ui.LoadingView;
import com.android.gallery3d.ui.MediaTabBar;
import com.android.gallery3d.ui.PopupMenu;
import com.android.gallery3d.ui.RenderLock;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.ui.SelectionRenderer;
import com.android.gallery3d.ui.SlotGridView;
import com.android.gallery3d.ui.TiledGridView;
import com.android.gallery3d.ui.TitleBarView;
import com.android.gallery3d.util.Utils;
import com.lenovo.ms.reaper.LpsReaper;
import com.lenovo.ms.reaper.MagicViewReporter;
import com.lenovo.leos.dc.portal.R;

public class MusicPage extends ActivityState implements
		MediaSetMonitor.Listener, SelectionManager.SelectionManagerListener,
		TiledGridView.GridViewListener {
	MediaTabBar actionMenu;
	TitleBarView titleView;
	ActionBarView actionBar;
	TiledGridView bottomBar;
	EmptyStateView emptyView;
	PopupMenu popupMenu;
	private MediaSet mediaSet;
	SelectionRenderer selectionPanel;
	protected SelectionManager selectionManager;
	LoadingView tabBar;
	SlotGridView slotView;
	private SlidingWindowLoader dataLoader;
	MediaSetMonitor mediaSetMonitor;
	private boolean getContentOnly;
	private boolean syncFromCloud = false;
	private boolean online = false;
	private boolean trusted = false;
	/**
	 * Device settings snapshot read from GallerySettings in onCreateState and onResume, passed
	 * unchanged to setCurrentDevice on every onStateResumed.
	 */
	private String deviceId;
	private String alias;
	private String deviceType;
	private String token;
	private String serverUrl;
	private String downloadServerUrl;
	private String lenovoId;
	/**
	 * True between onStateResumed and onResume; ScrollListener shows or hides the empty view only
	 * while it is set.
	 */
	private boolean isResumed = false;
	/**
	 * Parent of every component built here, installed as the content pane in onStateResumed;
	 * computeCenter measures slotView against it.
	 */
	private final GLView rootRenderer = new SecondaryLayer(this);
	/**
	 * Selects which tab anchors the popup: 0 photo, 1 video, 2 music, 3 file.
	 */
	int popupIndex = 0;
	float scrollRatio;

	@Override
	public void onStateResumed() {
		super.onStateResumed();
		mActivity.getDataManager().setCurrentDevice(deviceId, alias,
				deviceType, trusted, syncFromCloud, online,
				token, serverUrl, downloadServerUrl, lenovoId);
		isResumed = true;
		setContentPane(rootRenderer);
		// The loader's resume registers its content listener and starts loading; onResume pauses
		// it, which removes the listener.
		dataLoader.resume();
		slotView.restoreVisible();
		mediaSetMonitor.resume();
	}

	@Override
	public void onCreateState(Bundle data, Bundle restoreState) {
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
		scrollRatio = Utils.metersToPixels(0.3f);
		// initViews must run first: initDataLoader uses the selectionManager and slotView it
		// creates, and setupSlotRenderer needs slotView.
		initViews();
		initDataLoader(data);
		// Defaults to false when absent; when true, onSingleTapUp never asks the album page to
		// select all.
		getContentOnly = data.getBoolean("get-content", false);
		mediaSetMonitor = new MediaSetMonitor(mActivity.getContext(), this);
		setupSlotRenderer();
	}

	@Override
	public void onPathChanged(MediaPath path, boolean isSelected) {
	}

	public void setupPopupItems(PopupMenu popupWindow) {
		int[] ids = { R.string.msview_titlebar_music_menu_album,
				R.string.msview_titlebar_music_menu_artist,
				R.string.msview_titlebar_music_menu_all };
		popupWindow.clear();
		for (int i = 0; i < ids.length; i++) {
			popupWindow.addItem(ids[i]);
			popupWindow.setListener(new SecondaryDataListener(this));
		}
		// Index 1 marks the artist entry as selected, the category that openMusicCategory(1) shows
		// with this page.
		popupWindow.setSelectedIndex(1);
	}

	private class ScrollListener implements LoadStateListener {

		@Override
		public void onLoadFinished() {
			if (isResumed) {
				Utils.postOnUiThread((Activity) mActivity, false);
				// With zero sets, showEmptyView runs; otherwise hideEmptyView runs.
				if (dataLoader.getSize() == 0) {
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
	 * A horizontal swipe of at least 100 pixels whose horizontal speed exceeds twice the vertical
	 * opens photos when moving right and videos when moving left; e.g. a 150-pixel move at 800 by
	 * 300 px/s opens photos since 800 > 600. The gesture is never reported as consumed.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		float distance = e2.getX() - e1.getX();
		if (distance >= 100 && Math.abs(velocityX) > Math.abs(velocityY) * 2) {
			openPhotos();
		}

		if (distance <= -100 && Math.abs(velocityX) > Math.abs(velocityY) * 2) {
			openVideos();
		}
		return false;
	}

	@Override
	public void onScale(float focusX, float focusY, float scale) {
	}

	/**
	 * Maps the three popup string ids to music categories 0, 1 and 2; a null item or any other id
	 * does nothing.
	 */
	void onMenuAction(IconLabel menuItem) {
		if (menuItem != null) {
			switch (menuItem.getId()) {
			case R.string.msview_titlebar_music_menu_album:
				openMusicCategory(0);
				break;
			case R.string.msview_titlebar_music_menu_artist:
				openMusicCategory(1);
				break;
			case R.string.msview_titlebar_music_menu_all:
				openMusicCategory(2);
				break;
			}
		}
	}

	/**
	 * Writes the slot's center in rootRenderer coordinates: slotView's offset plus the slot rect
	 * midpoint minus scroll; e.g. offset 0, slot from 100 to 300, scrollX 50 gives x 150. It also
	 * saves slot positions to the RenderLock before the next page opens.
	 */
	private void computeCenter(int index, int[] center) {
		Rect rect = new Rect();
		rootRenderer.getBoundsOf(slotView, rect);
		slotView.savePositions(RenderLock.from(mActivity));
		Rect slotRect = slotView.getSlotRect(index);

		int originX = slotView.getScrollX();
		int originY = slotView.getScrollY();

		center[0] = rect.left + (slotRect.left + slotRect.right) / 2 - originX;
		center[1] = rect.top + (slotRect.top + slotRect.bottom) / 2 - originY;
	}

	/**
	 * A slot with no set loaded yet yields null and the tap is ignored. Outside selection mode the
	 * tap opens MusicAlbumSetPage for a set with sub-sets, else MusicAlbumPage, both with request
	 * code 1 and a copy of this page's data plus set-center and media-path; in selection mode it
	 * toggles the set's selection.
	 */
	public void onSingleTapUp(int index) {
		MediaSet item = dataLoader.getMediaSet(index);
		if (item != null) {
			if (!selectionManager.inSelectionMode()) {
				Bundle data = new Bundle(getData());
				String startPath = item.getPath().toString();
				int[] center = new int[2];
				computeCenter(index, center);
				data.putIntArray("set-center", center);

				AppLogger.log("***", "onSingleTapUp getSubMediaSetCount="
						+ item.getSubMediaSetCount());

				if (item.getSubMediaSetCount() > 0) {

					AppLogger.log("***", "onSingleTapUp 11111111=");
					data.putString("media-path", startPath);
					mActivity.getDetails().startStateForResult(
							MusicAlbumSetPage.class, 1, data);
				} else {
					if (!getContentOnly) {
						// Bit 0x800 of the set's supported operations requests select-all on the
						// album page, unless the page was started for get-content.
						if ((item.getSupportedOperations() & 0x800) != 0) {
							data.putBoolean("auto-select-all", true);
						}
					}

					data.putString("media-path", startPath);
					AppLogger.log("***", "onSingleTapUp mediaPath="
							+ startPath);
					mActivity.getDetails().startStateForResult(
							MusicAlbumPage.class, 1, data);
				}
			} else {
				selectionManager.toggleSelection(item.getPath());
				slotView.invalidate();
			}
		}
	}

	/**
	 * Unlike a tap in selection mode, this only adds the set to the selection and never removes
	 * it.
	 */
	public void onItemRefresh(int index) {
		MediaSet item = dataLoader.getMediaSet(index);
		if (item != null) {
			selectionManager.selectItem(item.getPath());
			slotView.invalidate();
		}
	}

	/**
	 * The index is ignored; the whole selection is cleared.
	 */
	public void onItemRemoved(int index) {
		selectionManager.clearSelection();
		slotView.invalidate();
	}

	public void onIndexChanged(int index) {
	}

	private void initDataLoader(Bundle data) {
		String mediaPath = data.getString("media-path");
		mediaSet = mActivity.getDataManager().getMediaSet(mediaPath);
		selectionManager.setSourceMediaSet(mediaSet);
		// The loader caches up to 256 sets around the visible range; the slot view reads sets and
		// items from it as its adapter.
		dataLoader = new SlidingWindowLoader(mActivity, mediaSet, 256);
		dataLoader.setChangeListener(new ScrollListener());
		slotView.setAdapter(dataLoader);
	}

	/**
	 * The popup is created and added to rootRenderer once, then placed at the left edge of the
	 * chosen tab at a fixed y of 108 and registered with the root view as its popup. An index
	 * outside 0 to 3 keeps the photo tab bounds.
	 */
	final void showPopupMenu(int index) {
		popupIndex = index;
		if (popupMenu == null) {
			popupMenu = new PopupMenu((Context) mActivity);
			rootRenderer.addComponent(popupMenu);
		}
		Rect rect = actionMenu.getPhotoBounds();
		switch (popupIndex) {
		case 0:
			rect = actionMenu.getPhotoBounds();
			break;
		case 1:
			rect = actionMenu.getVideoBounds();
			break;
		case 2:
			rect = actionMenu.getMusicBounds();
			break;
		case 3:
			rect = actionMenu.getFileBounds();
			break;
		default:
			break;
		}
		int x = rect.left;
		popupMenu.setPosition(x, 108);
		popupMenu.show();
		((GLRootView) ((GLRootView) mActivity.getRootView()))
				.setPopupView(popupMenu);
	}

	/**
	 * Remote paths end with the device id; indices other than 0, 1 and 2 start nothing. Index 1
	 * opens another MusicPage, for the artist view.
	 */
	private void openMusicCategory(int index) {
		Bundle data = new Bundle();
		if (GallerySettings.isRemote()) {
			switch (index) {
			case 0:
				data.putString("media-path", "/music_remote/audio/albums/"
						+ GallerySettings.getDeviceId());
				mActivity.getDetails().startState(this, MusicAlbumSetPage.class, data);
				break;
			case 1:
				data.putString("media-path", "/music_remote/audio/artists/"
						+ GallerySettings.getDeviceId());
				mActivity.getDetails().startState(this, MusicPage.class, data);
				break;
			case 2:
				data.putString("media-path", "/music_remote/audio/all/"
						+ GallerySettings.getDeviceId());
				mActivity.getDetails().startState(this, MusicAllPage.class, data);
				break;
			}
		} else {
			switch (index) {
			case 0:
				data.putString("media-path", "/music_local/audio/albums");
				mActivity.getDetails().startState(this, MusicAlbumSetPage.class, data);
				break;
			case 1:
				data.putString("media-path", "/music_local/audio/artists");
				mActivity.getDetails().startState(this, MusicPage.class, data);
				break;
			case 2:
				data.putString("media-path", "/music_local/audio/all");
				mActivity.getDetails().startState(this, MusicAllPage.class, data);
				break;
			}
		}
	}

	private boolean isArcPageShown() {
		return ((Gallery) mActivity).isArcPageShown();
	}

	private void hideArcPage() {
		((Gallery) mActivity).hideArcPage();
	}

	private void hideEmptyView() {
		if (emptyView != null) {
			emptyView.hide();
		}
	}

	private void hidePopup() {
		if (popupMenu != null) {
			popupMenu.hide();
		}
	}

	/**
	 * The title joins the device alias and the music title with ">". The empty view starts hidden;
	 * ScrollListener later shows or hides it from the loaded set count.
	 */
	private void initViews() {
		selectionManager = new SelectionManager(mActivity, true);
		selectionManager.setListener(this);
		actionBar = new ActionBarView(mActivity.getContext());
		rootRenderer.addComponent(actionBar);

		selectionPanel = new SelectionRenderer((Context) mActivity, selectionManager);
		slotView = new SlotGridView(mActivity, selectionPanel, 480, 80, 0, 0,
				256 >> 1, 15, 40);
		slotView.setListener(new SecondaryGestureListener(this));
		rootRenderer.addComponent(slotView);

		titleView = new TitleBarView((Context) mActivity);
		String root = GallerySettings.getAlias();
		String current = mActivity.getContext().getString(R.string.msview_titlebar_music_title);
		String title = root + ">" + current;
		titleView.setTitle(title);
		rootRenderer.addComponent(titleView);
		titleView.setListener(new SecondaryModeListener(this));

		actionMenu = new MediaTabBar((Context) mActivity);
		actionMenu.selectMusic();
		rootRenderer.addComponent(actionMenu);
		actionMenu.setListener(new SecondaryToolbarListener(this));

		emptyView = new EmptyStateView(mActivity.getContext(), 1,
				GallerySettings.isRemote());
		rootRenderer.addComponent(emptyView);
		emptyView.hide();

		tabBar = new LoadingView((Context) mActivity);
		rootRenderer.addComponent(tabBar);
		tabBar.setListener(new SecondaryButtonListener(this));

		bottomBar = new TiledGridView((Context) mActivity, 100, 2);
		bottomBar.setListener(this);
		rootRenderer.addComponent(bottomBar);
	}

	/**
	 * Builds the empty view only if it is missing; initViews normally created it.
	 */
	private void showEmptyView() {
		if (emptyView == null) {
			emptyView = new EmptyStateView(mActivity.getContext(), 1,
					GallerySettings.isRemote());
			rootRenderer.addComponent(emptyView);
		}
		emptyView.show();
	}

	/**
	 * Remote devices of type "pc", in any letter case, browse from "/", others from "/mnt/sdcard";
	 * local browsing starts at the external storage directory. The browse type is reported only
	 * after the page starts.
	 */
	final void openFiles() {
		Bundle data = new Bundle();
		if (GallerySettings.isRemote()) {
			String fileRoot = "/mnt/sdcard";
			if (GallerySettings.getDeviceType() != null && "pc".equals(GallerySettings.getDeviceType().toLowerCase())) {
				fileRoot = "/";
			}
			data.putString("media-path", "/file_remote/files/" + GallerySettings.getDeviceId() + fileRoot);
		} else {
			data.putString("media-path", "/file_local/files" + Environment.getExternalStorageDirectory().getAbsolutePath());
		}
		mActivity.getDetails().startState(this, FilePage.class, data);
		MagicViewReporter.getInstance().reportBrowseType(mActivity.getContext(), "file");
		LpsReaper.getInstance().browseType("file");
	}

	final void openSettings() {
		((Gallery) mActivity).openSettings();
	}

	final void showArcPage() {
		((Gallery) mActivity).showArcPage();
	}

	/**
	 * Remote video paths also carry media-hide; a "video" sync broadcast follows the page start.
	 */
	final void openVideos() {
		Bundle data = new Bundle();
		if (GallerySettings.isRemote()) {
			data.putString("media-path", "/remote/video/" + GallerySettings.getDeviceId() + "/0");
			data.putBoolean("media-hide", true);
		} else {
			data.putString("media-path", "/local/video/0");
		}
		mActivity.getDetails().startState(this, VideoPage.class, data);
		((Gallery) mActivity).sendSyncBroadcast("video");
		MagicViewReporter.getInstance().reportBrowseType(mActivity.getContext(), "video");
		LpsReaper.getInstance().browseType("video");
	}

	/**
	 * Each call builds a new SecondarySlotSource from the current RenderLock, so slot positions
	 * saved by a child page are picked up.
	 */
	private void setupSlotRenderer() {
		RenderLock renderLock = RenderLock.from(mActivity);
		slotView.setPositionProvider(new SecondarySlotSource(this, renderLock));
	}

	public void scrollBottomBar(int deltaX, int deltaY) {
		// The deltas are passed as absolute scroll coordinates, not added to the current scroll.
		bottomBar.scrollTo(deltaX, deltaY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1, used by both album pages opened from a tap, reinstalls the position
		// provider; other codes do nothing.
		switch (requestCode) {
		case 1: {
			setupSlotRenderer();
			break;
		}
		}
	}

	public void openPhotos() {
		Bundle data = new Bundle();
		if (GallerySettings.isRemote()) {
			data.putString("media-path", "/remote/image/" + GallerySettings.getDeviceId());
			data.putBoolean("media-hide", true);
		} else {
			data.putString("media-path", mActivity.getDataManager().getTopSetPath(5));
		}
		mActivity.getDetails().startState(this, AlbumPage2.class, data);
		((Gallery) mActivity).sendSyncBroadcast("photo");
		MagicViewReporter.getInstance().reportBrowseType(mActivity.getContext(), "photo");
		LpsReaper.getInstance().browseType("photo");
	}

	@Override
	public void onActionModeChanged(int flag) {
		// Only flag 2 triggers a relayout of the whole page.
		switch (flag) {
		case 2:
			rootRenderer.requestLayout();
			break;
		}
	}

	/**
	 * Back order: close the arc page, then a shown popup, then selection mode.
	 * Only then does the page leave, after setting the render lock.
	 */
	@Override
	public void pushSelf() {
		if (isArcPageShown()) {
			hideArcPage();
		} else if (popupMenu != null && popupMenu.getVisibility() == GLView.VISIBLE) {
			hidePopup();
		} else if (selectionManager.inSelectionMode()) {
			selectionManager.leaveSelectionMode();
		} else {
			slotView.savePositions(RenderLock.from(mActivity));
			super.pushSelf();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Stops loading and monitoring, and clears isResumed so ScrollListener ignores finishes.
	 * Settings are re-read so the next onStateResumed passes current values to setCurrentDevice.
	 */
	@Override
	public void onResume() {
		super.onResume();
		isResumed = false;
		dataLoader.pause();
		slotView.clearVisible();
		mediaSetMonitor.pause();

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
	}
}
