package com.android.gallery3d.app;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.android.gallery3d.data.MediaItem;
import com.android.gallery3d.data.MediaPath;
import com.android.gallery3d.ui.GLView;
import com.android.gallery3d.ui.TextLabel;
import com.android.gallery3d.util.BackgroundTask;
import com.lenovo.leos.dc.portal.R;

/**
 * Downloads the photo "media-item-path" (the one the viewer shows) into this phone's download
 * folder. The page says that the download started, runs it on the thread pool and shows the result
 * in a dialog; its button, like a tap on the page, leaves the page.
 */
public class CloudDownloadPage extends ActivityState implements ItemDataLoader.Source {

    /** How a download went: the file it made, or failure. */
    static class CloudMessage {
        final boolean success;
        final String path;

        CloudMessage(boolean success, String path) {
            this.success = success;
            this.path = path;
        }
    }

    TextLabel contentPane;
    CloudMessage result;
    Handler resultHandler;
    private ItemDataLoader loader;
    BackgroundTask<CloudMessage> task;
    AlertDialog resultDialog;

    private final GLView rootPane = new ActivityRootView(this);

    @Override
    protected void onCreateState(Bundle data, Bundle storedState) {
        contentPane = new TextLabel(mActivity.getAndroidContext(), "", 24, 0xffffffff, 400);
        rootPane.addComponent(contentPane);
        resultHandler = new ResultMessageHandler(this, mActivity.getGLRoot());
        loader = new ItemDataLoader(mActivity.getAndroidContext(), this,
                MediaPath.fromString(data.getString("media-item-path")));
    }

    /** The item as the data manager has it; its version tells whether it changed meanwhile. */
    @Override
    public long getVersion() {
        MediaItem item = getItem(loader.itemPath);
        return item == null ? -1 : item.getDataVersion();
    }

    @Override
    public MediaItem getItem(MediaPath path) {
        return (MediaItem) mActivity.getDataManager().getOrCreateMediaObject(path);
    }

    private void setText(int resId) {
        contentPane.setText(mActivity.getAndroidContext().getString(resId), 24, 0xffffffff, -1, -1,
                400, false);
        rootPane.invalidate();
    }

    final void showDownloadStarted() {
        setText(R.string.downloading);
    }

    final void showDownloadResult() {
        if (task.isCancelled()) return;
        Context context = mActivity.getAndroidContext();
        boolean success = result != null && result.success;
        setText(success ? R.string.download_status_success : R.string.msview_download_failed);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.msview_download)
                .setPositiveButton(android.R.string.ok, new ConfirmClickListener(this))
                .setCancelable(false);
        if (success) {
            builder.setMessage(context.getString(R.string.download_save_path, result.path));
        } else {
            builder.setMessage(R.string.msview_download_failed);
        }
        resultDialog = builder.show();
    }

    @Override
    protected void onStateResumed() {
        setContentPane(rootPane);
        if (task == null) {
            resultHandler.sendEmptyMessage(1);
            task = mActivity.getThreadPool().submit(new ResultLoader(loader), new FutureResultListener(this));
        }
    }

    @Override
    protected void onPause() {
        if (task != null) task.cancel();
        if (resultDialog != null) resultDialog.dismiss();
    }
}
