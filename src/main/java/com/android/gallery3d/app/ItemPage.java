package com.android.gallery3d.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaPath;
import com.android.gallery3d.data.MediaSet;
import com.android.gallery3d.ui.GLView;
import com.android.gallery3d.ui.GestureListener;
import com.android.gallery3d.ui.NavStripView;
import com.android.gallery3d.ui.RegionTileSource;
import com.android.gallery3d.ui.ThreadSafeHandler;
import com.android.gallery3d.ui.TileRenderer;
import com.android.gallery3d.ui.TitleBackButton;
import com.android.gallery3d.util.BackgroundTask;
import com.android.gallery3d.util.FutureListener;
import com.android.gallery3d.util.Utils;

/**
 * The photo viewer: the item "media-item-path" of the set "media-set-path", at "index-hint".
 * The title bar goes back (action 5), starts the slideshow (action 0) or downloads the photo
 * (action 1, CloudDownloadPage); the strip at the bottom moves to another item of the set. Its result is RESULT_OK with the "index-hint" and
 * "media-item-path" of the item shown.
 */
public class ItemPage extends ActivityState {
    MediaSet mediaSet;
    TitleBackButton titleBar;
    TileRenderer photoView;
    NavStripView actionBar;
    int actionBarHeight = 100;
    ItemSelectionManager itemManager;
    boolean canEdit;
    int currentIndex;
    boolean resumed;
    final Intent resultIntent = new Intent();
    private MediaItem currentItem;
    private final RegionTileSource tileSource = new RegionTileSource();
    private Handler photoHandler;
    private BackgroundTask<Bitmap> photoTask;
    private Handler refreshHandler;
    private BroadcastReceiver mimeReceiver;
    private IntentFilter packageFilter;

    private final GLView rootPane = new ContentLayout(this);

    static void updateCurrentItem(ItemPage page, MediaItem item) {
        boolean changed = page.currentItem != item;
        page.currentItem = item;
        page.titleBar.setText(item.getName());
        if (changed) page.loadPhoto(item);
    }

    /** Decodes the item's screen-size image on the thread pool; the photo view shows it, fitted. */
    private void loadPhoto(MediaItem item) {
        if (photoTask != null) photoTask.cancel();
        photoTask = mActivity.getThreadPool().submit(item.requestImage(1), new FutureListener<Bitmap>() {
            @Override
            public void onFutureDone(BackgroundTask<Bitmap> task) {
                Bitmap bitmap = task.getResult();
                if (bitmap != null) photoHandler.sendMessage(photoHandler.obtainMessage(1, bitmap));
            }
        });
    }

    private void showPhoto(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        tileSource.setBitmap(bitmap, width, height);
        photoView.setSource(tileSource);
        float scale = photoView.getWidth() == 0 ? 1f
                : Math.min((float) photoView.getWidth() / width, (float) photoView.getHeight() / height);
        photoView.setTransform(width / 2, height / 2, scale, 0);
        photoView.invalidate();
    }

    @Override
    protected void onCreateState(Bundle data, Bundle storedState) {
        photoView = new TileRenderer();
        rootPane.addComponent(photoView);
        photoHandler = new ThreadSafeHandler(mActivity.getGLRoot()) {
            @Override
            public void handleMessage(Message message) {
                showPhoto((Bitmap) message.obj);
            }
        };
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
            // the strip of the set's photos at the bottom: the item chosen there is shown
            actionBar = new NavStripView(mActivity, mediaSet, 8, 4, 0, 80, 72, 8, 40, 8);
            actionBar.setListener(new NavStripView.NavStripListener() {
                @Override
                public void onNavItemSelected(int item) {
                    itemManager.moveTo(item);
                }
            });
            actionBar.setGestureListener(new GestureListener() {
                @Override
                public void onGestureStart() {
                }

                @Override
                public void onGestureEnd() {
                }

                @Override
                public void onGestureCancel() {
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    return false;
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

    /** The download page fetches the photo shown into this phone's download folder. */
    final void openDownload() {
        Bundle bundle = new Bundle();
        bundle.putString("media-item-path", currentItem.getPath().toString());
        mActivity.getStateManager().startState(CloudDownloadPage.class, bundle);
    }

    /** The item may have changed in its source: it is shown again as it is now. */
    final void onRefresh() {
        MediaItem item = (MediaItem) mActivity.getDataManager().getMediaObject(currentItem.getPath());
        if (item != null) updateCurrentItem(this, item);
    }

    @Override
    protected void onStateResumed() {
        resumed = true;
        setContentPane(rootPane);
        canEdit = Utils.canEditType(mActivity.getAndroidContext(), "image/*");
        mActivity.getAndroidContext().registerReceiver(mimeReceiver, packageFilter);
        itemManager.resume();
        // the strip's names follow the pages' hooks: deactivate() starts it, activate() stops it
        if (actionBar != null) actionBar.deactivate();
        refreshHandler.sendEmptyMessage(1);
    }

    @Override
    protected void onResume() {
        resumed = false;
        refreshHandler.removeMessages(1);
        itemManager.pause();
        if (actionBar != null) actionBar.activate();
        mActivity.getAndroidContext().unregisterReceiver(mimeReceiver);
    }

    @Override
    protected void onPause() {
        if (photoTask != null) photoTask.cancel();
        photoHandler.removeMessages(1);
    }
}
