/*
 * Dispatches FilePage messages. Code 0 opens the path carried in obj, code 1 reports a failed
 * download, and code 10 shows the hint view, which MediaFileReceiver schedules one second after a
 * begin broadcast.
 */
package com.android.gallery3d.app;

import android.os.Message;

import com.android.gallery3d.ui.GLRoot;
import com.android.gallery3d.ui.ThreadSafeHandler;

class MessageHandler extends ThreadSafeHandler {
    final FilePage mOwner;

    MessageHandler(FilePage owner, GLRoot aRoot) {
        super(aRoot);
        mOwner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // obj must be a String or null; anything else fails the cast.
                mOwner.openFile((String) msg.obj);
                break;
            case 1:
                mOwner.showDownloadFailed();
                break;
            case 10:
                mOwner.showHintView();
                break;
            default:
                // Unknown codes are dropped without error.
                break;
        }
    }
}
