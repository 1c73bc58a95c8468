/*
 * Cache callback that, when a load completes, wakes every thread waiting on this listener's own
 * monitor.
 */
package com.android.gallery3d.data;

import com.android.gallery3d.util.DataCache;

class CompleteListener implements DataCache.Callback {
    final AsyncLoader owner;

    CompleteListener(AsyncLoader loader) {
        owner = loader;
    }

    @Override
    public void onComplete() {
        synchronized (this) {
            notifyAll();
        }
    }
}
