/*
 * Keeps a reference to its FilePage but ignores every broadcast it receives.
 */
package com.android.gallery3d.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class NoOpReceiver extends BroadcastReceiver {
    final FilePage mOwner;

    NoOpReceiver(FilePage owner) {
        mOwner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {}
}
