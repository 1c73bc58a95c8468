package com.android.gallery3d.app;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import com.android.gallery3d.data.GallerySettings;
import com.android.gallery3d.data.MediaPath;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.ui.EmptyStateView;
import com.android.gallery3d.ui.GLView;
import com.android.gallery3d.ui.SlotData;
import com.android.gallery3d.ui.TitleBarView;
import com.android.gallery3d.util.Utils;
import com.lenovo.leos.dc.portal.R;

/**
 * The photo tab: the albums of the set in "media-path". With "media-hide" (a remote device whose
 * list is still being fetched) the loading indicator shows until the fetch or scan broadcasts
 * report the end.
 */
public class AlbumPage2 extends ActivityState {
    MediaSet mediaSet;
    Handler messageHandler;
    TitleBarView titleBar;
    EmptyStateView emptyState;
    private MediaPath mediaPath;
    private SlidingWindowLoader dataLoader;
    private BroadcastReceiver statusReceiver;
    private IntentFilter statusFilter;
    boolean loading;

    private final GLView rootPane = new GLView() {
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            titleBar.layout(0, 0, right - left, 60);
            emptyState.layout(0, 118, right - left, bottom - top);
        }
    };

    @Override
    protected void onCreateState(Bundle data, Bundle storedState) {
        mediaPath = MediaPath.fromString(data.getString("media-path"));
        mediaSet = mActivity.getDataManager().getMediaSet(mediaPath.toString());
        Utils.assertTrueWithMessage(mediaSet != null, "MediaSet is null. Path = " + mediaPath);

        titleBar = new TitleBarView(mActivity.getAndroidContext());
        titleBar.setTitle(GallerySettings.getAlias() + ">"
                + mActivity.getAndroidContext().getString(R.string.msview_titlebar_photo_title));
        titleBar.setListener(new BarButtonListener(this));
        rootPane.addComponent(titleBar);
        emptyState = new EmptyStateView(mActivity.getAndroidContext(), 1, true);
        emptyState.setVisibility(GLView.INVISIBLE);
        rootPane.addComponent(emptyState);

        messageHandler = new PageMessageHandler(this, mActivity.getGLRoot());
        statusReceiver = new MediaStatusReceiver(this);
        statusFilter = new IntentFilter();
        for (String step : new String[] {"GET_MEDIA_PHOTO_BEGIN", "GET_MEDIA_PHOTO_END",
                "GET_MEDIA_PHOTO_FAILED", "SCANNER_MEDIA_PHOTO_BEGIN", "SCANNER_MEDIA_PHOTO_END"}) {
            statusFilter.addAction("com.lenovo.leos.dc.portal.intent.action." + step);
        }

        dataLoader = new SlidingWindowLoader(mActivity, mediaSet, 64);
        dataLoader.setDataListener(new SlotData.Listener() {
            @Override
            public void onSizeChanged(int size) {
                emptyState.setVisibility(size == 0 && !loading ? GLView.VISIBLE : GLView.INVISIBLE);
                dataLoader.setActiveRange(0, Math.min(size, 64));
            }

            @Override
            public void onItemReady(int index) {
                rootPane.invalidate();
            }
        });
        // A remote device's list arrives later: the indicator shows after 1 s until it does.
        if (data.getBoolean("media-hide", false)) {
            messageHandler.sendEmptyMessageDelayed(0, 1000);
        }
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
        ((Gallery) mActivity).setProgressBarIndeterminateVisibility(true);
    }

    final void hideLoadingIndicator() {
        messageHandler.removeMessages(0);
        loading = false;
        ((Gallery) mActivity).setProgressBarIndeterminateVisibility(false);
    }

    final void showLoadFailed() {
        emptyState.setVisibility(GLView.VISIBLE);
    }

    /** The set has new content: the loader reads it again. */
    final void refreshSlots() {
        mediaSet.notifyContentChanged();
    }

    @Override
    protected void onStateResumed() {
        setContentPane2(rootPane);
        mActivity.getAndroidContext().registerReceiver(statusReceiver, statusFilter);
        dataLoader.resume();
    }

    @Override
    protected void onResume() {
        mActivity.getAndroidContext().unregisterReceiver(statusReceiver);
        dataLoader.pause();
    }

    @Override
    protected void onPause() {
        messageHandler.removeMessages(0);
    }
}
