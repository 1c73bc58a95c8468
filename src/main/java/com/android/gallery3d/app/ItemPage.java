package com.android.gallery3d.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaPath;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.ui.GLView;
import com.android.gallery3d.ui.TitleBarView;
import com.android.gallery3d.util.Utils;

/**
 * The photo viewer: the item "media-item-path" of the set "media-set-path", at "index-hint".
 * Its result is RESULT_OK with the "index-hint" and "media-item-path" of the item shown.
 */
public class ItemPage extends ActivityState {
    MediaSet mediaSet;
    TitleBarView titleBar;
    boolean canEdit;
    int currentIndex;
    boolean resumed;
    final Intent resultIntent = new Intent();
    private MediaItem currentItem;
    private Handler refreshHandler;
    private BroadcastReceiver mimeReceiver;
    private IntentFilter packageFilter;

    private final GLView rootPane = new GLView() {
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            titleBar.layout(0, 0, right - left, 60);
        }
    };

    static void updateCurrentItem(ItemPage page, MediaItem item) {
        page.currentItem = item;
        page.titleBar.setTitle(item.getName());
    }

    @Override
    protected void onCreateState(Bundle data, Bundle storedState) {
        titleBar = new TitleBarView(mActivity.getAndroidContext());
        titleBar.setListener(new TitleBarView.NoOpListener() {
            @Override
            public void onAction(int action) {
                pushSelf();
            }
        });
        rootPane.addComponent(titleBar);

        String setPath = data.getString("media-set-path");
        if (setPath != null) mediaSet = mActivity.getDataManager().getMediaSet(setPath);
        MediaPath itemPath = MediaPath.fromString(data.getString("media-item-path"));
        MediaItem item = (MediaItem) mActivity.getDataManager().getMediaObject(itemPath);
        Utils.assertTrueWithMessage(item != null, "MediaItem is null. Path = " + itemPath);
        currentIndex = data.getInt("index-hint", 0);
        updateCurrentItem(this, item);
        resultIntent.putExtra("index-hint", currentIndex);
        resultIntent.putExtra("media-item-path", itemPath.toString());
        setResult(Activity.RESULT_OK, resultIntent);

        refreshHandler = new RefreshHandler(this, mActivity.getGLRoot());
        mimeReceiver = new MimeCheckReceiver(this);
        packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addDataScheme("package");
    }

    /** The item may have changed in its source: it is shown again as it is now. */
    final void onRefresh() {
        MediaItem item = (MediaItem) mActivity.getDataManager().getMediaObject(currentItem.getPath());
        if (item != null) updateCurrentItem(this, item);
    }

    @Override
    protected void onStateResumed() {
        resumed = true;
        setContentPane2(rootPane);
        canEdit = Utils.canEditType(mActivity.getAndroidContext(), "image/*");
        mActivity.getAndroidContext().registerReceiver(mimeReceiver, packageFilter);
        refreshHandler.sendEmptyMessage(1);
    }

    @Override
    protected void onResume() {
        resumed = false;
        refreshHandler.removeMessages(1);
        mActivity.getAndroidContext().unregisterReceiver(mimeReceiver);
    }
}
