/*
 * When the background task finishes, this stores the task's result on the CloudDownloadPage and
 * then sends message 2 so the owner's handler shows it. Storing comes first so the result is in
 * place before the message is queued.
 */
package com.android.gallery3d.app;

import com.android.gallery3d.util.BackgroundTask;
import com.android.gallery3d.util.FutureListener;

class FutureResultListener implements FutureListener<CloudDownloadPage.CloudMessage> {
    final CloudDownloadPage mOwner;

    FutureResultListener(CloudDownloadPage owner) {
        mOwner = owner;
    }

    @Override
    public void onFutureDone(BackgroundTask<CloudDownloadPage.CloudMessage> task) {
        mOwner.result = task.getResult();
        mOwner.resultHandler.sendEmptyMessage(2);
    }
}
