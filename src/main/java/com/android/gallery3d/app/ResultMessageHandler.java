/*
 * Handles CloudDownloadPage messages. Code 1 shows that a download began, and code 2 shows the
 * result that FutureResultListener stores before sending. Any other code throws AssertionError.
 */
package com.android.gallery3d.app;

import android.os.Message;

import com.android.gallery3d.ui.GLRoot;
import com.android.gallery3d.ui.ThreadSafeHandler;

class ResultMessageHandler extends ThreadSafeHandler {
    final CloudDownloadPage mOwner;

    ResultMessageHandler(CloudDownloadPage owner, GLRoot aRoot) {
        super(aRoot);
        mOwner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                mOwner.showDownloadStarted();
                break;
            case 2:
                mOwner.showDownloadResult();
                break;
            default:
                throw new AssertionError();
        }
    }
}
