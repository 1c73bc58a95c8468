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
import com.android.gallery3d.ui.GridView2;
import com.android.gallery3d.ui.ScrollView2;
import com.android.gallery3d.ui.TitleBackButton;
import com.android.gallery3d.util.Utils;

/**
 * The photo viewer: the item "media-item-path" of the set "media-set-path", at "index-hint".
 * The title bar goes back (action 5) or starts the slideshow (action 0); the strip at the bottom
 * moves to another item of the set. Its result is RESULT_OK with the "index-hint" and
 * "media-item-path" of the item shown.
 */
public class ItemPage extends ActivityState {
    MediaSet mediaSet;
    TitleBackButton titleBar;
    GLView photoView;
    GridView2 actionBar;
    int actionBarHeight = 96;
    ItemSelectionManager itemManager;
    boolean canEdit;
    int currentIndex;
    boolean resumed;
    final Intent resultIntent = new Intent();
    private MediaItem currentItem;
    private PhotoDataCache stripItems;
    private Handler refreshHandler;
    private BroadcastReceiver mimeReceiver;
    private IntentFilter packageFilter;

    private final GLView rootPane = new ContentLayout(this);

    static void updateCurrentItem(ItemPage page, MediaItem item) {
        page.currentItem = item;
        page.titleBar.setText(item.getName());
    }

    @Override
    protected void onCreateState(Bundle data, Bundle storedState) {
        photoView = new GLView();
        rootPane.addComponent(photoView);
        titleBar = new TitleBackButton(mActivity.getAndroidContext());
        titleBar.setListener(new MenuItemClickListener(this));
        rootPane.addComponent(titleBar);

        String setPath = data.getString("media-set-path");
        if (setPath != null) mediaSet = mActivity.getDataManager().getMediaSet(setPath);
        MediaPath itemPath = MediaPath.fromString(data.getString("media-item-path"));
        MediaItem item = (MediaItem) mActivity.getDataManager().getOrCreateMediaObject(itemPath);
        Utils.assertTrueWithMessage(item != null, "MediaItem is null. Path = " + itemPath);
        currentIndex = data.getInt("index-hint", 0);
        updateCurrentItem(this, item);
        resultIntent.putExtra("index-hint", currentIndex);
        resultIntent.putExtra("media-item-path", itemPath.toString());
        setResult(Activity.RESULT_OK, resultIntent);

        itemManager = new ItemSelectionManager(mActivity, mediaSet, currentIndex, item);
        itemManager.setListener(new PhotoSelectionListener(this));
        if (mediaSet != null) {
            // the strip of the set's photos at the bottom: a tap shows that photo
            actionBar = new GridView2(mActivity, 72, 72, 5, 0, 72, true, false);
            actionBar.setVertical(false);
            stripItems = new PhotoDataCache(mActivity, mediaSet);
            actionBar.setAdapter(stripItems);
            actionBar.setListener(new ScrollView2.ScrollListener() {
                @Override
                public void onItemSelected(int index) {
                    itemManager.moveTo(index);
                }
            });
            rootPane.addComponent(actionBar);
        }

        refreshHandler = new RefreshHandler(this, mActivity.getGLRoot());
        mimeReceiver = new MimeCheckReceiver(this);
        packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addDataScheme("package");
    }

    /** The slideshow (request 1) returns the index it showed last: the viewer moves there. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            itemManager.moveTo(data.getIntExtra("photo-index", currentIndex));
        }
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
        itemManager.resume();
        if (actionBar != null) {
            stripItems.start();
            actionBar.resume();
        }
        refreshHandler.sendEmptyMessage(1);
    }

    @Override
    protected void onResume() {
        resumed = false;
        refreshHandler.removeMessages(1);
        itemManager.pause();
        if (actionBar != null) {
            actionBar.pause();
            stripItems.stop();
        }
        mActivity.getAndroidContext().unregisterReceiver(mimeReceiver);
    }
}
