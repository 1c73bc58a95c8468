package com.android.gallery3d.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.MotionEvent;

import com.android.gallery3d.data.GallerySettings;
import com.android.gallery3d.data.MediaPath;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.ui.ActionBarView;
import com.android.gallery3d.ui.EmptyStateView;
import com.android.gallery3d.ui.GLView;
import com.android.gallery3d.ui.HintView;
import com.android.gallery3d.ui.IconLabel;
import com.android.gallery3d.ui.LoadingView;
import com.android.gallery3d.ui.MediaTabBar;
import com.android.gallery3d.ui.PopupMenu;
import com.android.gallery3d.ui.GLRootView;
import com.android.gallery3d.ui.RenderLock;
import com.android.gallery3d.ui.SelectionManager;
import com.android.gallery3d.ui.SelectionRenderer;
import com.android.gallery3d.ui.SlotGridView;
import com.android.gallery3d.ui.TiledGridView;
import com.android.gallery3d.ui.TitleBarView;
import com.android.gallery3d.util.Utils;
import com.lenovo.leos.dc.portal.R;
import com.lenovo.ms.reaper.LpsReaper;
import com.lenovo.ms.reaper.MagicViewReporter;

/**
 * The photo tab: the albums of the set in "media-path", each shown by its cover. A tap opens the
 * album (AlbumPage, with the tapped slot's centre as "set-center"); the tab bar switches to the
 * videos, music and files of the same device. With "media-hide" (a remote device whose list is
 * still being fetched) the loading indicator shows until the fetch or scan broadcasts report the
 * end.
 */
public class AlbumPage2 extends ActivityState implements MediaSetMonitor.Listener,
        SelectionManager.SelectionManagerListener, TiledGridView.GridViewListener {
    private static final String TAG = "AlbumPage2";

    MediaSet mediaSet;
    Handler messageHandler;
    ActionBarView selectionPanel;
    MediaSetMonitor slotLayout;
    SlotGridView slotView;
    SelectionRenderer selectionRenderer;
    TitleBarView titleBar;
    MediaTabBar subTitleBar;
    LoadingView bottomPanel;
    TiledGridView scrollIndicator;
    EmptyStateView emptyState;
    HintView loadingView;
    /** The photo tab's menu (by album, by time), shown under the tab. */
    PopupMenu progressView;
    float zOffset;
    int tabIndex = 0;
    boolean loading;
    private SelectionManager selectionManager;
    private MediaPath mediaPath;
    private SlidingWindowLoader dataLoader;
    private BroadcastReceiver statusReceiver;
    private IntentFilter statusFilter;

    private final GLView rootPane = new PageLayoutView(this);

    @Override
    protected void onCreateState(Bundle data, Bundle storedState) {
        zOffset = Utils.metersToPixels(0.3F);
        mediaPath = MediaPath.fromString(data.getString("media-path"));
        initViews();
        mediaSet = mActivity.getDataManager().getMediaSet(mediaPath.toString());
        Utils.assertTrueWithMessage(mediaSet != null, "MediaSet is null. Path = " + mediaPath);
        selectionManager.setSourceMediaSet(mediaSet);

        messageHandler = new PageMessageHandler(this, mActivity.getGLRoot());
        statusReceiver = new MediaStatusReceiver(this);
        statusFilter = new IntentFilter();
        for (String step : new String[] {"GET_MEDIA_PHOTO_BEGIN", "GET_MEDIA_PHOTO_END",
                "GET_MEDIA_PHOTO_FAILED", "SCANNER_MEDIA_PHOTO_BEGIN", "SCANNER_MEDIA_PHOTO_END"}) {
            statusFilter.addAction("com.lenovo.leos.dc.portal.intent.action." + step);
        }

        dataLoader = new SlidingWindowLoader(mActivity, mediaSet, 64);
        dataLoader.setChangeListener(new LoadStateListener() {
            @Override
            public void onLoadStarted() {
            }

            /** An empty set shows the empty state, unless its list is still being fetched. */
            @Override
            public void onLoadFinished() {
                emptyState.setVisibility(dataLoader.getSize() == 0 && !loading ? GLView.VISIBLE
                        : GLView.INVISIBLE);
            }
        });
        slotView.setAdapter(dataLoader);
        // A remote device's list arrives later: the indicator shows after 1 s until it does.
        if (data.getBoolean("media-hide", false)) {
            messageHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    private void initViews() {
        Context context = mActivity.getAndroidContext();
        selectionPanel = new ActionBarView(context);
        rootPane.addComponent(selectionPanel);
        slotLayout = new MediaSetMonitor(context, this);

        selectionManager = new SelectionManager(mActivity, true);
        selectionManager.setListener(this);
        selectionRenderer = new SelectionRenderer(context, selectionManager);
        slotView = new SlotGridView(mActivity, selectionRenderer, 144, 144, 6, 6, 6, 6, 55);
        slotView.setListener(new GestureHandler(this));
        rootPane.addComponent(slotView);

        titleBar = new TitleBarView(context);
        titleBar.setTitle(GallerySettings.getAlias() + ">"
                + context.getString(R.string.msview_titlebar_photo_title));
        titleBar.setListener(new BarButtonListener(this));
        rootPane.addComponent(titleBar);

        subTitleBar = new MediaTabBar(context);
        subTitleBar.selectPhoto();
        subTitleBar.setListener(new TabSelectListener(this));
        rootPane.addComponent(subTitleBar);

        bottomPanel = new LoadingView(context);
        bottomPanel.setListener(new ButtonActionListener(this));
        rootPane.addComponent(bottomPanel);

        scrollIndicator = new TiledGridView(context, 100, 2);
        scrollIndicator.setListener(this);
        rootPane.addComponent(scrollIndicator);

        emptyState = new EmptyStateView(context, 1, GallerySettings.isRemote());
        emptyState.setVisibility(GLView.INVISIBLE);
        rootPane.addComponent(emptyState);

        loadingView = new HintView(context);
        loadingView.hide();
        rootPane.addComponent(loadingView);

        progressView = new PopupMenu(context);
        progressView.addItem(R.string.msview_titlebar_photo_menu_album);
        progressView.addItem(R.string.msview_titlebar_photo_menu_time);
        progressView.setSelectedIndex(ClusterPathUtils.getClusterType(mediaPath) == 2 ? 1 : 0);
        progressView.setListener(new MenuSelectListener(this));
        progressView.hide();
        rootPane.addComponent(progressView);
    }

    final void goBack() {
        pushSelf();
    }

    final void retryLoad() {
        ((Gallery) mActivity).sendSyncBroadcast("photo");
        showLoadingIndicator();
    }

    final void showLoadingIndicator() {
        loading = true;
        emptyState.setVisibility(GLView.INVISIBLE);
        loadingView.show();
        ((Gallery) mActivity).setProgressBarIndeterminateVisibility(true);
    }

    final void hideLoadingIndicator() {
        messageHandler.removeMessages(0);
        loading = false;
        loadingView.hide();
        ((Gallery) mActivity).setProgressBarIndeterminateVisibility(false);
    }

    /** The root view hands its touches to the popup first. */
    final void attachProgress(GLView popup) {
        ((GLRootView) mActivity.getGLRoot()).setPopupView(popup);
    }

    final void showLoadFailed() {
        emptyState.setVisibility(GLView.VISIBLE);
    }

    /** The set has new content: the loader reads it again. */
    final void refreshSlots() {
        mediaSet.notifyContentChanged();
    }

    /** Shows the tab menu under tab index (0 photos, 1 videos, 2 music, 3 files). */
    final void openTab(int index) {
        tabIndex = index;
        int x;
        switch (index) {
        case 1:
            x = subTitleBar.getVideoBounds().left;
            break;
        case 2:
            x = subTitleBar.getMusicBounds().left;
            break;
        case 3:
            x = subTitleBar.getFileBounds().left;
            break;
        default:
            x = subTitleBar.getPhotoBounds().left;
        }
        progressView.setPosition(x, 108);
        progressView.show();
    }

    /** A finger went down on an album: it is the pressed one. */
    final void showNowPlaying(int index) {
        MediaSet set = dataLoader.getMediaSet(index);
        if (set != null) {
            selectionManager.selectItem(set.getPath());
            slotView.invalidate();
        }
    }

    final void clearItemSelection(int index) {
        selectionManager.clearSelection();
        slotView.invalidate();
    }

    /** A long press on the grid opens the photo tab's menu. */
    final void showTabPopup(int index) {
        openTab(0);
        attachProgress(progressView);
    }

    final void scrollTo(int position, int total) {
        scrollIndicator.scrollTo(position, total);
    }

    /** The centre of slot index on the screen, for the page that opens from it. */
    private void computeCenter(int index, int[] center) {
        Rect rect = new Rect();
        rootPane.getBoundsOf(slotView, rect);
        Rect slotRect = slotView.getSlotRect(index);
        center[0] = rect.left + (slotRect.left + slotRect.right) / 2 - slotView.getScrollX();
        center[1] = rect.top + (slotRect.top + slotRect.bottom) / 2 - slotView.getScrollY();
    }

    /**
     * A tap opens the album with request 1: AlbumPage for an album of photos, another photo tab
     * page for a set of albums. In selection mode it toggles the album.
     */
    final void openItem(int index) {
        MediaSet set = dataLoader.getMediaSet(index);
        if (set == null) {
            AppLogger.d(TAG, "album not ready yet, ignore the click");
            return;
        }
        if (selectionManager.inSelectionMode()) {
            selectionManager.toggleSelection(set.getPath());
            slotView.invalidate();
            return;
        }
        Bundle data = new Bundle(getData());
        int[] center = new int[2];
        computeCenter(index, center);
        data.putIntArray("set-center", center);
        data.putString("media-path", set.getPath().toString());
        data.remove("media-hide");
        if (set.getSubMediaSetCount() > 0) {
            mActivity.getStateManager().startStateForResult(AlbumPage2.class, 1, data);
        } else {
            mActivity.getStateManager().startStateForResult(AlbumPage.class, 1, data);
        }
    }

    /** A fling sideways goes to the next tab on that side. */
    final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float x = e2.getX() - e1.getX();
        if (Math.abs(velocityX) > Math.abs(velocityY) * 2.0f) {
            if (x <= -100.0f) openVideos();
            else if (x >= 100.0f) openFiles();
        }
        return false;
    }

    /** The menu shows the photos by album (the sets as they are) or grouped by time. */
    final void onMenuItemSelected(IconLabel item) {
        progressView.hide();
        attachProgress(null);
        if (item == null) return;
        int type = item.getId() == R.string.msview_titlebar_photo_menu_time ? 2 : 0;
        String path = ClusterPathUtils.buildClusterPathFromPath(mediaPath.toString(), type);
        if (path.equals(mediaPath.toString())) return;
        Bundle bundle = new Bundle(getData());
        bundle.putString("media-path", path);
        mActivity.getStateManager().switchState(this, AlbumPage2.class, bundle);
    }

    final void openVideos() {
        Bundle bundle = new Bundle();
        if (GallerySettings.isRemote()) {
            bundle.putString("media-path", "/remote/video/" + GallerySettings.getDeviceId() + "/" + 0);
            bundle.putBoolean("media-hide", true);
        } else {
            bundle.putString("media-path", "/local/video/" + 0);
        }
        mActivity.getStateManager().switchState(this, VideoPage.class, bundle);
        ((Gallery) mActivity).sendSyncBroadcast("video");
        MagicViewReporter.getInstance().reportBrowseType(mActivity.getAndroidContext(), "video");
        LpsReaper.getInstance().browseType("video");
    }

    final void openMusic() {
        Bundle bundle = new Bundle();
        if (GallerySettings.isRemote()) {
            bundle.putString("media-path", "/music_remote/audio/albums/" + GallerySettings.getDeviceId());
            bundle.putBoolean("media-hide", true);
        } else {
            bundle.putString("media-path", "/music_local/audio/albums");
        }
        mActivity.getStateManager().switchState(this, MusicAlbumSetPage.class, bundle);
        ((Gallery) mActivity).sendSyncBroadcast("music");
        MagicViewReporter.getInstance().reportBrowseType(mActivity.getAndroidContext(), "music");
        LpsReaper.getInstance().browseType("music");
    }

    final void openFiles() {
        Bundle bundle = new Bundle();
        if (GallerySettings.isRemote()) {
            String root = "/mnt/sdcard";
            if (GallerySettings.getDeviceType() != null
                    && "pc".equals(GallerySettings.getDeviceType().toLowerCase())) {
                root = "/";
            }
            bundle.putString("media-path", "/file_remote/files/" + GallerySettings.getDeviceId() + root);
        } else {
            bundle.putString("media-path",
                    "/file_local/files" + Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        mActivity.getStateManager().switchState(this, FilePage.class, bundle);
        MagicViewReporter.getInstance().reportBrowseType(mActivity.getAndroidContext(), "file");
        LpsReaper.getInstance().browseType("file");
    }

    /** Coming back from an album: its slots start where they were drawn last. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            slotView.setPositionProvider(new ThumbnailEntryProvider(this, RenderLock.from(mActivity)));
        }
    }

    @Override
    public void onScale(float focusX, float focusY, float scale) {
    }

    @Override
    public void onPathChanged(MediaPath path, boolean selected) {
    }

    @Override
    public void onActionModeChanged(int mode) {
        rootPane.invalidate();
    }

    @Override
    protected void pushSelf() {
        if (((Gallery) mActivity).isArcPageShown()) {
            ((Gallery) mActivity).hideArcPage();
        } else if (progressView.getVisibility() == GLView.VISIBLE) {
            progressView.hide();
            attachProgress(null);
        } else if (selectionManager.inSelectionMode()) {
            selectionManager.leaveSelectionMode();
        } else {
            super.pushSelf();
        }
    }

    @Override
    protected void onStateResumed() {
        setContentPane(rootPane);
        mActivity.getAndroidContext().registerReceiver(statusReceiver, statusFilter);
        slotLayout.resume();
        dataLoader.resume();
        slotView.restoreVisible();
    }

    @Override
    protected void onResume() {
        mActivity.getAndroidContext().unregisterReceiver(statusReceiver);
        slotLayout.pause();
        dataLoader.pause();
        slotView.clearVisible();
    }

    @Override
    protected void onPause() {
        messageHandler.removeMessages(0);
    }
}
