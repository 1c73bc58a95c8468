/*
 * Routes VideoPage messages. Code 0 shows the hint view; code 1 hides it and then opens the remote
 * video.
 */
package com.android.gallery3d.app;

import android.os.Message;

import com.android.gallery3d.ui.GLRoot;
import com.android.gallery3d.ui.ThreadSafeHandler;

class MainMessageHandler extends ThreadSafeHandler {
    final VideoPage mOwner;

    MainMessageHandler(VideoPage owner, GLRoot root) {
        super(root);
        mOwner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                mOwner.showHintView();
                break;
            case 1:
                mOwner.hideHintView();
                mOwner.openRemoteVideo();
                break;
            default:
                // Any other code counts as a programming error and throws AssertionError instead
                // of being ignored.
                throw new AssertionError();
        }
    }
}
