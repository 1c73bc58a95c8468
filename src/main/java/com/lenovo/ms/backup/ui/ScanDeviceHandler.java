/*
 * Turns message codes into actions on the scan view, on this handler's thread: 0 calls updateView,
 * 1 asks the activity to show view 4, and 2 asks it to show view 3.
 */
package com.lenovo.ms.backup.ui;

import android.os.Handler;
import android.os.Message;

class ScanDeviceHandler extends Handler {
    final SyncViewScanDeviceView scanView;

    ScanDeviceHandler(SyncViewScanDeviceView sv) {
        this.scanView = sv;
    }

    @Override
    public void handleMessage(final Message msg) {
        switch (msg.what) {
        case 0:
            this.scanView.updateView();
            break;
        case 1:
            this.scanView.activity.showView(4);
            break;
        case 2:
            this.scanView.activity.showView(3);
            break;
        }
    }
}
