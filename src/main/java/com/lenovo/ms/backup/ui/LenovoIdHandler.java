/*
 * Calls refresh on its SyncViewLenovoIdView when message 0 arrives, but only while that view's
 * running flag is true; other message codes are ignored.
 */
package com.lenovo.ms.backup.ui;

import android.os.Handler;
import android.os.Message;

class LenovoIdHandler extends Handler {
    final SyncViewLenovoIdView lenovoIdView;

    LenovoIdHandler(SyncViewLenovoIdView sv) {
        this.lenovoIdView = sv;
    }

    @Override
    public void handleMessage(Message msg) {
        if (this.lenovoIdView.running) {
            switch (msg.what) {
            case 0:
                this.lenovoIdView.refresh();
                break;
            }
        }
    }
}
