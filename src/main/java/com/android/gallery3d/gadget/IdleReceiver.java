package com.android.gallery3d.gadget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * When the web server reports that it is idle (no device uses it any more), pushing stops.
 */
class IdleReceiver extends BroadcastReceiver {
    final MagicViewPushService service;

    IdleReceiver(MagicViewPushService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.stopServiceManager();
    }
}
